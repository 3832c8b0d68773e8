/*
 * Application-wide hooks for POST Set-Cookie headers and each job start.
 */
package com.qihoo.lotterymate.server.job;

import org.apache.http.Header;

public interface SessionWorkListener {
	public void onResponseHeaderUpdate(Header[] ck);
	public void onDownLoadJobStart();
}
