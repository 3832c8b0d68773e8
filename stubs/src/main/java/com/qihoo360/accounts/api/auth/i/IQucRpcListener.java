package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Stand-in for the 360 account SDK's RPC callback (com.qihoo360.accounts.api.auth.i): called on the
 * Looper the QucRpc was given.
 */
public interface IQucRpcListener {

    void onRpcSuccess(RpcResponseInfo rpcResInfo);

    void onRpcError(int type, int errorCode, String errorDesp, RpcResponseInfo rpcResInfo);
}
