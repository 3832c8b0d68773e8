/*
 * Parses a plain-text server time given in seconds and keeps it in milliseconds in serverTime;
 * parse returns this on success, and null on empty text or a negative result.
 */
package com.qihoo.lotterymate.match.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

/**
 *          去掉返回数据中的换行符（\n）后按秒解析为毫秒时间
 * 
 */
public class ServerTimeModel implements IModel,ImodelManualParse {

    long serverTime = 0;

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public IModel parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        } else {
            String time = jsonString.replace("\n", "");
            Log.d(getClass(), "server time = " + time);
            // Seconds are scaled to milliseconds, so "120\n" becomes 120000. serverTime is
            // overwritten even when the result is negative and null is returned.
            serverTime = NumberFormatUtil.parseLongFromStringDefaultMinus(time) * 1000;
            if (serverTime < 0){
            	return null;
            }else {
            	return this;
			}
        }
    }

}
