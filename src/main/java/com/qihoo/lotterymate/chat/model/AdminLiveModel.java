/*
 * Parses a JSON array of admin live entries into a reusable list of AdminLive, last array item
 * first.
 */
package com.qihoo.lotterymate.chat.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminLiveModel implements IModel, ImodelManualParse {
	
	/**
	 * Refilled in place on each parse, and the getter hands out this same list.
	 */
	private final LinkedList<AdminLive> adminLiveList = new LinkedList<AdminLive>();
	
	public List<AdminLive> getAdminLiveList() {
		return adminLiveList;
	}

	/**
	 * Empty input returns null and leaves the list untouched. addFirst reverses the order, so
	 * array [A, B, C] becomes list [C, B, A]. On an error the list keeps what was added before the
	 * failure.
	 */
	@Override
	public IModel parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		Log.d(getClass(), jsonString);
		try {
			final JSONArray ja = new JSONArray(jsonString);
			adminLiveList.clear();
			for (int i = 0, size = ja.length(); i < size; ++i) {
				final JSONObject json = ja.getJSONObject(i);
				final AdminLive admin = AdminLive.parse(json);
				if (admin != null) {
					adminLiveList.addFirst(admin);
				}
			}
			
		} catch (Exception e) {
			Log.d(getClass(), e);
			return null;
		}
		return this;
	}
	
}
