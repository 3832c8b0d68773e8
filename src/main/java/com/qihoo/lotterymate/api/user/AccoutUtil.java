/*
 * Validates account form input: passwords, phone numbers, usernames, email, verification codes,
 * real names and ID, passport or visa numbers. The form checks show a toast for the first rule
 * that fails and return false at once, so the user sees one message at a time. isValidPassword
 * chains the empty check, isValidPasswordLength, the confirmation match and checkLoginPwd, in that
 * order. checkRealName, checkCardNo and checkLoginPwd show no toast and send regex errors only to
 * the log.
 */
package com.qihoo.lotterymate.api.user;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccoutUtil{

	public static final boolean isValidPassword(String password,String cfPassword,Context context){
		if(TextUtils.isEmpty(password)){
			AppToastUtil.showToast("请输入密码");
			return false;
		}

		if(!isValidPasswordLength(password, context)){
			return false;
		}

		// The confirmation is compared only after the length rules pass, so a short password gets
		// the length message even when the two fields differ.
		if(!password.equals(cfPassword)){
			AppToastUtil.showToast("密码不一致");
			return false;
		}

		if(!checkLoginPwd(password)){
			AppToastUtil.showToast(context.getString(R.string.loginpwd_err));
			return false;
		}
		return true;
	}

	public static final boolean isValidPhoneNumber(String mobile, Context mContext){
		if(TextUtils.isEmpty(mobile)){
			AppToastUtil.showToast("请输入手机号");
			return false;
		}
		mobile = mobile.trim();

		// Only a minimum of 11 characters after trimming is enforced; for example " 1234567890 "
		// trims to 10 characters and is rejected.
		if(mobile.length()<11){
			AppToastUtil.showToast("请输入正确的手机号码");
			return false;
		}
		return true;
	}

	public static final boolean checkUsername(String val){
        if(TextUtils.isEmpty(val)){
            AppToastUtil.showToast("请输入用戶名");
            return false;
        }

		int len = 0;


		// GBK encodes a Chinese character in two bytes and ASCII in one, so the 14-byte cap allows
		// 7 Chinese or 14 ASCII characters, and the 2-byte floor allows a single Chinese
		// character. If GBK is unavailable, the char count is used instead.
		try {
			len = val.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			Log.d(AccoutUtil.class,e);
			len = val.length();
		}

		if (len > 14) {
			AppToastUtil.showToast("用户名不超过7个汉字或14个字符");
			return false;
		}

		if (len < 2) {
			AppToastUtil.showToast("用户名最少使用2个字符或1个汉字");
			return false;
		}
		return true;
	}

	    //判断邮箱合法性
		public static final boolean isValidMail(String target, Context mContext){
			if(TextUtils.isEmpty(target)){
				AppToastUtil.showToast("请输入邮箱地址");
				return false;
			}
			Pattern emailPattern = Pattern.compile("^([\\w\\-\\.]+)@(([0-9a-zA-Z\\-]+\\.)+[a-zA-Z]{2,4})$");
			Matcher matcher = emailPattern.matcher(target);

			if(!matcher.find()){
				AppToastUtil.showToast("请输入正确的邮箱地址");
				return false;
			}
			return true ;
		}

	 	/*密码长度*/
		public static final boolean isValidPasswordLength(String passwordString, Context mContext){
			if(TextUtils.isEmpty(passwordString)){
				AppToastUtil.showToast("密码不能为空");
				return false;
			}

			if (passwordString.length() < 6) {
				AppToastUtil.showToast("密码长度不够");
				return false;
			}

			if (passwordString.length() > 20) {
				AppToastUtil.showToast("您输入的密码太长，请重新输入");
				return false;
			}

			String uniqueStr = StringUtil.RemoveSameStr(passwordString);
			if (uniqueStr.length() <= 1) {
				AppToastUtil.showToast("所有字符全部重复,请重新输入");
				return false;
			}

			if (StringUtil.isContinuousStr(passwordString)) {
				AppToastUtil.showToast("字符为连续字符,请重新输入");
				return false;
			}

			return true;
		}

		public static boolean isValidVerifyMsg(String verifyMsg, int verifySize, Context mContext){
			if(TextUtils.isEmpty(verifyMsg)){
				AppToastUtil.showToast(R.string.input_verify_code);
				return false ;
			}

			if(verifyMsg.length()!=verifySize){
				AppToastUtil.showToast(R.string.error_verify_code);
				return false ;
			}
			return true ;
		}





		/**
		 * 姓名
		 */
		public static boolean checkRealName(String realNameString) {
			// The 2–20 length guard runs before the regex, so two 16-character halves joined by a
			// separator (33 chars) are rejected even though the pattern alone would allow them.
			if (realNameString == null || realNameString.length() < 2 ||  realNameString.length() > 20)
				return false;
			// Two to sixteen CJK characters, optionally followed by one separator (full stop,
			// ideographic full stop or middle dot) and another two to sixteen.
			String REGULAR_CHINESE = "^[\u4e00-\u9fa5]{2,16}(|[\\.\\\u3002\\\u00b7][\u4e00-\u9fa5]{2,16})$";

			try {
				Pattern patternChar = Pattern.compile(REGULAR_CHINESE);
				Matcher matchChinese = patternChar.matcher(realNameString);

				if (matchChinese.find()) {
					return true;
				}
			} catch (Exception e) {
				Log.d(AccoutUtil.class,e);
				return false;
			}
			return false;
		}

		/**
		 * 检查证件号（身份证、护照、签证）
		 */
		public static boolean checkCardNo(String cardNoString,  String cardTypeString) {
			if (!TextUtils.isEmpty(cardNoString)&&!TextUtils.isEmpty(cardTypeString)) {
				String REGULAR ="";

				if (App.getContext().getString(R.string.ID_card).equals(cardTypeString)) {
					try {
						Pattern patternChar = Pattern.compile("^\\d{18}$|^\\d{17}(\\d|X|x)$");
						Matcher match = patternChar.matcher(cardNoString);
						if (match.find()) {
							// Each digit is parsed into code; a final X or x fails parsing and is
							// stored as (int)'x', the same value chk uses for a remainder of 2.
							int[] code = new int[cardNoString.length()];
							for (int i = 0; i < cardNoString.length(); i++) {
								try {
									code[i] = Integer.parseInt(cardNoString.substring(i, i + 1));
								} catch (NumberFormatException e) {
									code[i] = (int) 'x';
								}
							}
							int v = 0;
							int[] w = new int[] {7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2};
							int[] chk = new int[] {1,0,(int) 'x',9,8,7,6,5,4,3,2};
							// This is a weighted sum of the first 17 digits, and v % 11 indexes
							// chk for the expected last character. For example, if v is 200, then
							// 200 % 11 = 2 and chk[2] is (int)'x', so the number must end in X or
							// x.
							for (int i = 0; i < cardNoString.length() - 1; i++) {
								v += code[i] * w[i];
							}
							if (chk[v % 11] == code[code.length - 1]) {
								return true;
							}
						}
					} catch (Exception e) {
						Log.d(AccoutUtil.class,e);
						return false;
					}
					return false;
				}else if(App.getContext().getString(R.string.passport).equals(cardTypeString)){
					// Passport numbers take one character from the class [H|M], then exactly ten
					// digits.
					REGULAR = "^[H|M]{1}(\\d){10}$";
				}else if(App.getContext().getString(R.string.visa).equals(cardTypeString)){
					// Visa numbers take lowercase letters and digits and must contain at least one
					// digit.
					REGULAR = "^([a-z0-9]{0,}\\d+[a-z0-9]{0,})$";
				}
				try{
					Pattern patternChar = Pattern.compile(REGULAR);
					Matcher match = patternChar.matcher(cardNoString);
					if(match.find()){
						return true ;
					}
				}catch(Exception e){
					Log.d(AccoutUtil.class,e);
					return false ;
				}
			}
			return false;
		}

		/**
		 * 检查登录密码合法性 不含汉字且包含字母或数字，长度为 6~20
		 */
		public static boolean checkLoginPwd(String strPwd) {
			if (strPwd != null && strPwd.length() >= 6 && strPwd.length() <= 20) {
				String REGULAR_CHAR = "[a-zA-Z]+";
				String REGULAR_NUM = "[0-9]+";
				String REGULAR_CHINACHAR = "[\\u4e00-\\u9fa5]";
				try {
					Pattern patternChar = Pattern.compile(REGULAR_CHAR);
					Pattern patternNum = Pattern.compile(REGULAR_NUM);
					Pattern patternChinaChar = Pattern.compile(REGULAR_CHINACHAR);

					Matcher matchChar = patternChar.matcher(strPwd);
					Matcher matchNum = patternNum.matcher(strPwd);
					Matcher matchChinaChar = patternChinaChar.matcher(strPwd);
					// The password is accepted when it has no CJK character and at least one
					// letter or digit, and other symbols are allowed: "ab!!!!" passes while
					// "!!!!!!" fails.
					if(!matchChinaChar.find()){
						if (matchChar.find() || matchNum.find()) {
							return true;
						}
					}
				} catch (Exception e) {
					Log.d(AccoutUtil.class,e);
					return false;
				}
			}
			return false;
		}

}
