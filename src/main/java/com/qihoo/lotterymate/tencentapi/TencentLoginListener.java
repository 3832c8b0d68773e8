/*
 * Turns callbacks from the Tencent login UI into either a toast or a parsed TencentLoginModel.
 * onComplete converts the result to a string and parses it as JSON. A non-null model goes to
 * doComplete. Cancel and error only show a toast.
 */
package com.qihoo.lotterymate.tencentapi;

import com.alibaba.fastjson.JSONObject;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.tencentapi.model.TencentLoginModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class TencentLoginListener implements IUiListener {

    @Override
    public void onCancel() {
        AppToastUtil.showToast("用户取消");
    }

    @Override
    public void onComplete(Object values) {
        Log.d(getClass(), values.toString());
        // A null parse result falls to the else branch and shows the parse-error toast instead of
        // calling doComplete.
        TencentLoginModel model= JSONObject.parseObject(values.toString(),TencentLoginModel.class);
        if(model!=null){
            doComplete(model);
        }else{
            AppToastUtil.showToast("数据解析错误");
        }
    }
    /**
     * Empty by default; a subclass overrides it to act on the parsed login fields.
     */
    protected void doComplete(TencentLoginModel model){

    }
    @Override
    public void onError(UiError uiError) {
        AppToastUtil.showToast(uiError.errorMessage);
    }
}
