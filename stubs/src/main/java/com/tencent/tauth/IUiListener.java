package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's result callback (com.tencent.tauth.IUiListener): onComplete gets the
 * answer as a JSONObject.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
