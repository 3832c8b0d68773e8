/*
 * Reads a user-info JSON reply into this instance: nickname, avatar URL, gender, signature and an
 * optional area. parse fills the fields and returns this, or returns null on a JSONException, and
 * the getters then read the stored values. Area is a small nested holder for province and city
 * that formats itself as one line of text.
 */
package com.qihoo.lotterymate.model.user;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class UserInfoSetModel implements ImodelManualParse {
	
	private static final String KEY_NIKC_NAME = "nickName";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_GENDER = "sex";
	private static final String KEY_AREA = "area";
	private static final String KEY_SIGN = "sign";
	private static final String KEY_PROVINCE = "pro";
	private static final String KEY_CITY = "city";
	private String imageUrl;
	private String nickName;
	private String gender;
	private String mSignature;
	private Area mArea;
	
	@Override
	public IModel parse(String jsonString) {
		// Only a JSONException is caught; in that case null is returned and any fields set before
		// the failure keep their values.
		IModel model = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			nickName = JsonUtils.getJsonString(jsonObject, KEY_NIKC_NAME);
			imageUrl = JsonUtils.getJsonString(jsonObject, KEY_IMAGE_URL);
			gender = JsonUtils.getJsonString(jsonObject, KEY_GENDER);
			mSignature = JsonUtils.getJsonString(jsonObject, KEY_SIGN);
			
			// The area is built only when the reply has an "area" key. Without it mArea is not
			// touched, so getArea can return null.
			if (jsonObject.has(KEY_AREA)) {
				JSONObject joArea = JsonUtils.getJsonObject(jsonObject, KEY_AREA);
				mArea = new Area();
				mArea.setCity(JsonUtils.getJsonString(joArea, KEY_CITY));
				mArea.setProvince(JsonUtils.getJsonString(joArea, KEY_PROVINCE));
			}
			
			model = this;
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		
		return model;
	}

	public String getHeadImageUrl() {
		return imageUrl;
	}
	
	public String getNickName() {
		return nickName;
	}

	public String getGender() {
		return gender;
	}

	public Area getArea() {
		return mArea;
	}
	
	public String getSignature() {
		return mSignature;
	}

	public static class Area {
		/**
		 * Both parts start as "--", but the setters replace them with whatever parse read,
		 * including null.
		 */
		String province = "--";
		String city = "--";

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			
			if (!TextUtils.isEmpty(province)) {
				sb.append(province);
			}
			
			// A space is added only if the province was written. So "Hebei" with "Shijiazhuang"
			// gives "Hebei Shijiazhuang", an empty province with "Shijiazhuang" gives
			// "Shijiazhuang", and "Hebei" with an empty city gives "Hebei " with a trailing space.
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(" ");
			}
			
			if (!TextUtils.isEmpty(city)) {
				sb.append(city);
			}
			
			return sb.toString();
		}
	}
}
