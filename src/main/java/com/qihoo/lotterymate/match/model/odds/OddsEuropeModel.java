/*
 * Array model of OddsEurope rows that also keeps companyList, a copy of the items reordered on
 * each addAll; getItemType supplies the element type.
 */
package com.qihoo.lotterymate.match.model.odds;

import com.qihoo.lotterymate.server.model.BaseArrayModel;

import java.util.ArrayList;
import java.util.List;

public class OddsEuropeModel extends BaseArrayModel<OddsEurope> {
	
	// the company with id "9999" (average) is moved to the front
	private ArrayList<OddsEurope> companyList = new ArrayList<>();

    public OddsEuropeModel() {
    }

    public ArrayList<OddsEurope> getCompanyList() {
    	return companyList;
    }

	@Override
	public void addAll(List<?> items) {
		super.addAll(items);
		OddsEurope aveCompany = null;
		// Rebuilt from getItems on every call instead of appended to, so companyList mirrors the
		// base items after each addAll rather than accumulating.
		companyList.clear();
		for (OddsEurope company: getItems()) {
			// An item with a null id throws NullPointerException here. If several items carry
			// 9999, only the last one is kept.
			if (company.getId().equals("9999")) {
				aveCompany = company;
			} else {
				companyList.add(company);
			}
		}
		// For example, items A, 9999, B give companyList 9999, A, B.
		if (aveCompany != null) {
			companyList.add(0, aveCompany);
		}
	}

	@Override
    public OddsEurope getItemType() {
        return new OddsEurope();
    }

}
