/*
 * Holds a league list and a list of league IDs that are on sale, read from the "leagues" and
 * "sale" keys, and keeps each league's sale flag in step with the sale list. Both setters
 * recompute the flag on every league, so the flags come out right whichever of the two lists is
 * set last. The raw JSON text is kept on its own through setOriginString.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModelWithOrigin;

import java.util.ArrayList;

public class DatabaseLeagueListModel implements IModelWithOrigin{

    @JSONField(name = "leagues")
    private ArrayList<LeagueProperty> leaugeList;
    @JSONField(name = "sale")
    private ArrayList<String> saleList;
    private String originString;

    /**
     * @return the leaugeList
     */
    public ArrayList<LeagueProperty> getLeagueList() {
        return leaugeList;
    }

    /**
     * @param leaugeList the leaugeList to set
     */
    public void setLeaugeList(ArrayList<LeagueProperty> leaugeList) {
        this.leaugeList = leaugeList;

        for (LeagueProperty item : this.leaugeList) {
            item.setSale(isSale(item.getLeagueID()));
        }
    }

    /**
     * @return the saleList
     */
    public ArrayList<String> getSaleList() {
        return saleList;
    }

    /**
     * @param saleList the saleList to set
     */
    public void setSaleList(ArrayList<String> saleList) {
        this.saleList = saleList;

        // The sale list may be set before any leagues exist; then there is nothing to flag yet,
        // and setLeaugeList marks them when it runs later.
        if (this.leaugeList != null) {
            for (LeagueProperty item : this.leaugeList) {
                item.setSale(isSale(item.getLeagueID()));
            }
        }
    }

    /**
     * Linear search of saleList for an exact, case-sensitive match. An empty or null id, or a null
     * or empty sale list, gives false. For example, id "12" with sale list ["7", "12"] returns
     * true on the second item.
     */
    private boolean isSale(String id){
        boolean result = false;

        if (TextUtils.isEmpty(id) || saleList == null || saleList.isEmpty()) {
            return result;
        }
        
        for (String item : saleList) {
            if (id.equals(item)) {
                result = true;
                break;
            }
        }
        
        return result;
    }   
    
    @Override
    public void setOriginString(String json) {
        this.originString = json;
    }

    public String getOriginString() {
        return originString;
    }
}
