package com.qihoo360.accounts.api.auth.p;

/**
 * Stand-in for the 360 account SDK's client credentials (com.qihoo360.accounts.api.auth.p): the
 * caller's "from" id with its signing and encryption keys, handed to QucRpc. The stand-in QucRpc signs
 * and encrypts nothing, so it only carries them.
 */
public class ClientAuthKey {

    final String from;
    final String signKey;
    final String cryptKey;

    public ClientAuthKey(String from, String signKey, String cryptKey) {
        this.from = from;
        this.signKey = signKey;
        this.cryptKey = cryptKey;
    }
}
