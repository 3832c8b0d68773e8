/*
 * Array model of OddsAsia rows: getItemType supplies the element type, and getCompanyList returns
 * the base item list unchanged.
 */
package com.qihoo.lotterymate.match.model.odds;

import com.qihoo.lotterymate.server.model.BaseArrayModel;

import java.util.ArrayList;

public class OddsAsiaModel extends BaseArrayModel<OddsAsia> {

    public OddsAsiaModel() {
    }

    public ArrayList<OddsAsia> getCompanyList() {
        return getItems();
    }

    @Override
    public OddsAsia getItemType() {
        return new OddsAsia();
    }

}
