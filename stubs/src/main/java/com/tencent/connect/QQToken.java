package com.tencent.connect;

/**
 * Stand-in for the QQ SDK's session token (QQToken, returned by Tencent.getQQToken): open id and
 * access token of the signed-in account.
 */
public class QQToken {

    final String openId;
    final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
