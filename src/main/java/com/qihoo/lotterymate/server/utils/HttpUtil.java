/*
 * Static HTTP helpers for the app: GET requests, form and multipart POST requests, cookie and
 * header parsing, proxy choice from the active network's APN, and file download. Each POST helper
 * builds a fresh client through getNewHttpClient and a request from createHttpPost. createHttpPost
 * appends a rand timestamp and the application's URL params and may set a WAP proxy; the helper
 * then adds the application cookie and executes. get stores its outcome in the static
 * mHttpStatusCode, which getHttpStatusCode reads back. setUrlEncode changes the charset that later
 * form posts use.
 */
package com.qihoo.lotterymate.server.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.lotterymate.server.ServerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
	/**
	 * connect timeout: 45s
	 */
	public static final int CONNECT_TIMEOUT = 45000; // ms
	/**
	 * transfer socket timeout: 45s
	 */
	public static final int SOCKET_TIMEOUT = 45000;

	/**
	 * http status code time out
	 */
	public static final int HTTP_STATUS_TIMEOUT = -1;

	/**
	 * China Unicom WAP
	 */
	public static final String APN_UNIWAP = "uniwap".intern();
	/**
	 * China Mobile WAP
	 */
	public static final String APN_CMWAP = "cmwap".intern();
	/**
	 * 3G WAP
	 */
	public static final String APN_3GWAP = "3gwap".intern();
	/**
	 * China Telecom WAP
	 */
	public static final String APN_CTWAP = "ctwap".intern();

	/**
	 * Maps each WAP APN constant to a "host:port" string, which setProxy splits at the colon.
	 * getApnProxyConfig returns this same map, so edits made by callers change the proxies
	 * setProxy applies.
	 */
	private static HashMap<String, String> apnProxy = new HashMap<String, String>();

	static {
		apnProxy.put(APN_CMWAP, "10.0.0.172:80");
		apnProxy.put(APN_UNIWAP, "10.0.0.172:80");
		apnProxy.put(APN_3GWAP, "10.0.0.172:80");
		apnProxy.put(APN_CTWAP, "10.0.0.200:80");
	}

	/**
	 * Outcome of the most recent get call from any thread. It is 0 while a request runs or when it
	 * throws before a response, the HTTP status once a response arrives, and HTTP_STATUS_TIMEOUT
	 * after a connect or socket timeout.
	 */
	private static int mHttpStatusCode;

	/**
	 * Builds a query string from params, opens the URL directly, merges the response's cookies
	 * into cookieHolder, and returns the whole body, closing the stream afterwards.
	 */
	public static final String getRequestForString(String url, HashMap<String, String> params,
	                                               HashMap<String, String> cookieHolder) throws Exception {

        StringBuilder query = new StringBuilder(url);
        if (params != null) {
            // Uses '&' when the url already has a query, so "x?a=1" with {b:"2"} becomes
            // "x?a=1&b=2", and "x" with {a:"1"} becomes "x?a=1". A null value is sent as an empty
            // string.
            char sep = url.indexOf('?') >= 0 ? '&' : '?';
            for (String k : params.keySet()) {
                String v = params.get(k);
                query.append(sep).append(URLEncoder.encode(k, "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : v, "UTF-8"));
                sep = '&';
            }
        }
        URL aURL = new URL(query.toString());
        HttpURLConnection con = (HttpURLConnection) aURL.openConnection();
        // Cookie headers are read before the body. cookieHolder must be non-null whenever the
        // response carries a Set-Cookie header.
        readCookies(con, cookieHolder);
        return inputStreamToString(con.getInputStream(), true);
	}

	/**
	 * Splits every header value on ';' and stores each trimmed key=value pair, so "a=1; b=2"
	 * yields a→1 and b→2. Pieces with no '=', or with '=' first, are skipped, and a repeated key
	 * keeps the last value seen.
	 */
	public static HashMap<String, String> readHeaders(Header[] headers) {
		final HashMap<String, String> cookieHolder = new HashMap<String, String>();
		for (Header header : headers) {
			final String tmpString = header.getValue();
			StringTokenizer st = new StringTokenizer(tmpString, ";");
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				int index = s.indexOf('=');
				if (index > 0) {
					String strKey = s.substring(0, index).trim();
					String strVal = s.substring(index + 1).trim();
					Log.d(HttpUtil.class, "readHeaders:" + strKey);
					cookieHolder.put(strKey, strVal);
				}
			}
		}
		return cookieHolder;
	}

	/**
	 * Starts at index 1 because the status line sits at index 0 of an HttpURLConnection with a
	 * null key, and a null key also ends the scan. Header names are compared case-insensitively.
	 * Each Set-Cookie value is split on ',', and only the text before the first ';' is kept, so
	 * "sid=abc; Path=/" stores sid→abc. A name already in the map keeps its existing value.
	 */
	static void readCookies(URLConnection urlConn, HashMap<String, String> cookies)  {
		for (int i = 1; ; i++) {
			String hdrKey = urlConn.getHeaderFieldKey(i);
			if (hdrKey == null) {
				break;
			}
			if (hdrKey.toLowerCase().equals("set-cookie")) {
				String hdrString = urlConn.getHeaderField(i);
				StringTokenizer st = new StringTokenizer(hdrString, ",");
				while (st.hasMoreTokens()) {
					String s = st.nextToken().trim();
					int semicolon = s.indexOf(';');
					String aCookie = semicolon >= 0 ? s.substring(0, semicolon) : s;
					int j = aCookie.indexOf('=');
					if (j == -1) {
						continue;
					}
					if (!cookies.containsKey(aCookie.substring(0, j))) {
						cookies.put(aCookie.substring(0, j), aCookie.substring(j + 1));
					}
				}
			}
		}
	}

	/**
	 * Charset for the form entity in postRequestForStream. Null means UTF-8, and that method
	 * writes UTF-8 back here the first time it finds null.
	 */
	private static String mUrlEncode;

	public static void setUrlEncode(String urlEncode){
		mUrlEncode = urlEncode;
	}

	/**
	 * Returns a client that speaks HTTP 1.1 with UTF-8 content, with plain http on port 80 and
	 * https on 443, served by a ThreadSafeClientConnManager. If any step throws, a plain
	 * DefaultHttpClient is returned instead.
	 */
	public static DefaultHttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO)
			{
				Log.d("system api level lower than API 8 FROYO");
				registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}else
			{
				registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * 上传文件
	 */
	@SuppressWarnings("deprecation")
    public static final HttpResponse postRequestForFile(Context context, String urlStr, String key,
	                                                    File f) throws Exception {

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		DefaultHttpClient client = getNewHttpClient();
		// The timeouts go on the client's own params, so connecting and each socket read wait at
		// most 45 s.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);
		client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

		// The Cookie header is added only when ServerApplication reports that it holds a cookie.
		HttpPost post = createHttpPost(context, urlStr);
		if (ServerApplication.getInstance().hasCookie()) {
			post.addHeader("Cookie", ServerApplication.getInstance().getCookie());
		}

		// The file travels as a single multipart part named by key, with type
		// application/octet-stream.
		MultipartEntity multiEntity = new MultipartEntity();
		FileBody fileBody = new FileBody(f, "application/octet-stream");
		FormBodyPart fbp = new FormBodyPart(key, fileBody);
		multiEntity.addPart(fbp);

		post.setEntity(multiEntity);
		return client.execute(post);
	}

	/**
	 * 上传文件，同时把一些参健键值对也一起发送
	 */
	@SuppressWarnings("deprecation")
	public static final HttpResponse postRequestForFile(Context context, String urlStr, String key, File f,
	                                                    HashMap<String, ? extends Object> params) throws Exception {

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		DefaultHttpClient client = getNewHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);
		client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

		HttpPost post = createHttpPost(context, urlStr);
		if (ServerApplication.getInstance().hasCookie()) {
			post.addHeader("Cookie", ServerApplication.getInstance().getCookie());
		}

		MultipartEntity multiEntity = new MultipartEntity();
		FileBody fileBody = new FileBody(f, "application/octet-stream");
		FormBodyPart fbp = new FormBodyPart(key, fileBody);
		multiEntity.addPart(fbp);

		// Only String values become text parts next to the file. Values of any other type are left
		// out of the request.
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String k = iter.next();
			if (params.get(k) instanceof String) {
				StringBody sb = new StringBody((String) params.get(k));
				FormBodyPart p = new FormBodyPart(k, sb);
				multiEntity.addPart(p);
			}
		}

		post.setEntity(multiEntity);

		return client.execute(post);
	}

	/**
	 * POST 参数
	 */
	@SuppressWarnings("deprecation")
	public static final HttpResponse postRequestForStream(Context context, String urlStr,
	                                                      HashMap<String, ? extends Object> params) throws Exception {
		Log.d(HttpUtil.class, "postRequestForStream");
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

		DefaultHttpClient client = getNewHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);

		client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

		HttpPost post = createHttpPost(context, urlStr);
		if (ServerApplication.getInstance().hasCookie()) {
			post.addHeader("Cookie", ServerApplication.getInstance().getCookie());
		}

		// String values become form fields and are logged. File values are only logged and are
		// never sent, and values of other types are dropped.
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = params.get(key);
			if (value instanceof String) {
				postData.add(new BasicNameValuePair(key, (String) value));
				Log.d(HttpUtil.class, key + "=" + value);
			}
            else if (value instanceof File) {
                Log.d(HttpUtil.class, key + " = [file content]" + value);
            }
		}
		//向post请求中加一个时间参数
		long cur = System.currentTimeMillis();
		// The body also carries a rand field with the current time in ms, in addition to the rand
		// that createHttpPost already put into the URL.
		postData.add(new BasicNameValuePair("rand", cur + ""));
		// Falls back to UTF-8 when setUrlEncode was never called or was given null. The fallback
		// is stored, so later calls reuse it.
		if(mUrlEncode == null){
			mUrlEncode = "UTF-8";
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, mUrlEncode);

		post.setEntity(entity);

		return client.execute(post);
	}

	/**
	 * POST 参数
	 */
	public static final String postRequestForString(Context context, String url,
	                                                HashMap<String, String> params) throws Exception {
		// Reads the whole body whatever the status code, then closes the content stream.
		return inputStreamToString(postRequestForStream(context, url, params).getEntity()
				.getContent(), true);
	}

	/**
	 * Decodes with the platform default charset in 1024-char chunks. With closeStream false, the
	 * caller stays responsible for closing ins.
	 */
	public static final String inputStreamToString(InputStream ins, boolean closeStream)
			throws Exception {
		InputStreamReader reader = new InputStreamReader(ins);
		char[] cbuf = new char[1024];
		int length;
		StringBuilder buf = new StringBuilder();
		while ((length = reader.read(cbuf)) != -1) {
			buf.append(cbuf, 0, length);
		}
		if (closeStream) {
			reader.close();
			ins.close();
		}
		return buf.toString();
	}

	/**
	 * With no active network, the post has only the URL params. Otherwise the NetworkInfo overload
	 * also sets a WAP proxy when the APN maps to one.
	 */
	public static final HttpPost createHttpPost(Context context, String url) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? new HttpPost(appendAppParamsToUrl(url)) : createHttpPost(info, url);
	}

	private static final HttpPost createHttpPost(NetworkInfo net, String url) {
		HttpPost httpPost = new HttpPost(appendAppParamsToUrl(url));
		setProxy(httpPost, net);
		return httpPost;
	}

	/**
	 * Normalizes the APN through getApn, looks it up in apnProxy, and installs the host before ':'
	 * and the port after it as the request's default proxy. Any other APN leaves the request
	 * without a proxy.
	 */
	@SuppressWarnings("deprecation")
    private static final void setProxy(HttpMessage httpMessage, NetworkInfo net) {
		if (net != null) {
			String extraInfo = getApn(net);
			if (!TextUtils.isEmpty(extraInfo) && apnProxy.containsKey(extraInfo)) {
				String proxy = apnProxy.get(extraInfo);
				int pos = proxy.indexOf(':');
				String host = proxy.substring(0, pos);
				String port = proxy.substring(pos + 1);
				httpMessage.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Integer.valueOf(port)));
			}
		}
	}

	/**
	 * return the type of wap
	 */
	public static String getApn(NetworkInfo ni) {
		// Lowercases the extra info and returns the first WAP constant it contains, checking
		// cmwap, uniwap, 3gwap and ctwap in that order. For example "CMWAP.APN" gives "cmwap".
		// Empty text gives null, and any other text, such as "Internet", is returned unchanged.
		String ex = ni.getExtraInfo();
		if (TextUtils.isEmpty(ex)) {
			ex = null;
		} else if (ex.toLowerCase().contains(APN_CMWAP)) {
			ex = APN_CMWAP;
		} else if (ex.toLowerCase().contains(APN_UNIWAP)) {
			ex = APN_UNIWAP;
		} else if (ex.toLowerCase().contains(APN_3GWAP)) {
			ex = APN_3GWAP;
		} else if (ex.toLowerCase().contains(APN_CTWAP)) {
			ex = APN_CTWAP;
		}
		return ex;
	}

	public static HashMap<String, String> getApnProxyConfig() {
		return apnProxy;
	}

	/**
	 * Reuses a default client's params and scheme registry under a ThreadSafeClientConnManager, so
	 * one client can serve several threads at once.
	 */
	public static DefaultHttpClient getThreadSafeClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
	}

	/** 根据APN判断是否是代理接入点 */
	public static boolean isProxyApn(String apn) {
		// Returns true only for the four WAP constants, compared case-sensitively, so the argument
		// should be a value that getApn has already normalized.
		return apn != null
				&& (APN_3GWAP.equals(apn) || APN_CMWAP.equals(apn) || APN_CTWAP.equals(apn) || APN_UNIWAP
						.equals(apn));
	}

	/**
	 * Uses fixed hosts on port 80 rather than apnProxy, so edits to that map do not reach this
	 * method. Returns null when there is no active network or the APN is not one of the four WAP
	 * constants.
	 */
	@SuppressWarnings("deprecation")
	public static HttpHost getNetProxy(Context context) {
		HttpHost ret = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			String apn = getApn(ni);
			if (apn != null) {
				if (APN_CMWAP.equals(apn) || APN_UNIWAP.equals(apn) || APN_3GWAP.equals(apn)) {
					ret = new HttpHost("10.0.0.172", 80);
				} else if (APN_CTWAP.equals(apn)) {
					ret = new HttpHost("10.0.0.200", 80);
				}
			}
		}
		return ret;
	}

	/**
	 * Reports whatever the last get call left in mHttpStatusCode, including 0 or
	 * HTTP_STATUS_TIMEOUT on failure.
	 */
	public static int getHttpStatusCode() {
		return mHttpStatusCode;
	}

	/**
	 * Appends a time stamp and the application's url params to the request url.
	 */
	public static String appendAppParamsToUrl(String urlString) {
		// Adds the timestamp, then the application's URL params, then strips every double quote
		// from the result, including any inside the parameters.
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(urlString);
		// append time stamp
		if (urlString != null && urlString.indexOf('?') > 0) {
			// A trailing '?' gets "rand=T" directly, so "a?" becomes "a?rand=T", while "a?x=1"
			// becomes "a?x=1&rand=T". A url with no '?', or with '?' only at index 0, gets
			// "?rand=T".
			if (urlString.indexOf('?') == urlString.length() - 1) {
				urlBuf.append("rand=" + System.currentTimeMillis());
			} else {
				urlBuf.append("&rand=" + System.currentTimeMillis());
			}
		} else {
			urlBuf.append("?" + "rand=" + System.currentTimeMillis());
		}

		// The application's url params are appended as they are, after the timestamp.
		urlBuf.append(ServerApplication.getInstance().getUrlBuf());

		String url = urlBuf.toString().replaceAll("\"", "");
		Log.d(HttpUtil.class, "URL:" + url);

		return url;
	}

	/**
	 * Returns null for an empty url, the UTF-8 body for a 200 response, and "" for any other
	 * status or failure. mHttpStatusCode tells those cases apart.
	 */
	public static String get(String urlString) {
		if (TextUtils.isEmpty(urlString))
			return null;
		String result = "";
		HttpClient httpClient = getNewHttpClient();
		HttpGet httpGet = new HttpGet(appendAppParamsToUrl(urlString));

		httpGet.addHeader("Accept-Encoding", "gzip, deflate");
		if (ServerApplication.getInstance().hasCookie()) {
			httpGet.addHeader("Cookie", ServerApplication.getInstance().getCookie());
		}
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

		// A non-empty result from NetUtils.checkNetInfo becomes the proxy host, on port 80.
		String proxy = NetUtils.checkNetInfo(ServerApplication.getContext());
		if (!TextUtils.isEmpty(proxy)) {
			ConnRouteParams.setDefaultProxy(params, new HttpHost(proxy, 80));
		}
		// These params replace the request's own, carrying the timeouts and the proxy.
		httpGet.setParams(params);

		try {
			// Reset first, so that a failure before any response leaves 0 instead of the previous
			// call's code.
			mHttpStatusCode = 0;
			HttpResponse httpResponse = httpClient.execute(httpGet);
			mHttpStatusCode = httpResponse.getStatusLine().getStatusCode();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = NetUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			mHttpStatusCode = HTTP_STATUS_TIMEOUT;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mHttpStatusCode = HTTP_STATUS_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Shuts the connection manager down on every path, so each call to get opens new
		// connections and releases them.
		stop(httpClient);

		return result;
	}


	private static void stop(HttpClient httpClient)
	{
		if (httpClient != null) {
			ClientConnectionManager manager = httpClient.getConnectionManager();
			if (manager != null)
				manager.shutdown();
		}
	}


	/**
	 * Returns true only when an active network exists and reports that it is connected.
	 */
	public static boolean isConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) ServerApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected())
				return true;
		}

		return false;
	}

	/**
	 * The connection is opened first, and the body is written only when createNewFile creates f. A
	 * file that already exists is left untouched and nothing is saved. A malformed url returns
	 * silently, and IO errors are logged instead of thrown.
	 */
	public static void downloadFile(String url, File f, Context context)
	{
		java.net.URL myFileUrl = null;
		try {
			myFileUrl = new java.net.URL(url);
		} catch (Exception e) {
			return;
		}

		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream fo = null;
		// True only while bytes are being written, so that a file left incomplete by any exception
		// is deleted in the finally block.
		boolean partial = false;

		try {
			connection = getNewHttpURLConnection(myFileUrl, context);
			connection.setDoInput(true);
			connection.connect();
			is = connection.getInputStream();
			Log.d(HttpUtil.class, f.getAbsolutePath());
			if(f.createNewFile()){
				partial = true;
				fo = new FileOutputStream(f);
				byte[] buffer = new byte[256];
				int size = 0;
				while((size = is.read(buffer)) > 0){
					fo.write(buffer, 0, size);
				}
				partial = false;
			}

		}catch (java.net.MalformedURLException e) {
			Log.e("URL is format error");
		}catch (IOException e) {
			e.printStackTrace();
			Log.e("IO error when download file");
			Log.e("The URL is " + url + ";the file name " + f.getName());
		}finally{
			// The stream is flushed and closed and the connection dropped before the partial-file
			// check runs.
			try {
				if(fo != null){
					fo.flush();
					fo.close();
				}
				if(is != null)
					is.close();
				if(connection != null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (partial) {
				f.delete();
			}
		}
	}

	/**
	 * Opens a connection to the url, going through the preferred APN's proxy when wifi is off.
	 */
	public static HttpURLConnection getNewHttpURLConnection(java.net.URL url, Context context) {
		HttpURLConnection connection = null;
		Cursor cursor = null;
		try {
			// A direct connection is made first. It is replaced only when wifi is off and the
			// preferred APN row has a non-empty proxy, which is then used as an HTTP proxy on port
			// 80.
			connection = (HttpURLConnection) url.openConnection();
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				cursor = context.getContentResolver().query(uri, null, null, null,
						null);
				if (cursor != null && cursor.moveToFirst()) {
					String proxyStr = cursor.getString(cursor.getColumnIndex("proxy"));
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyStr, 80));
						connection = (HttpURLConnection) url.openConnection(proxy);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		} finally {
			// The cursor is closed on every path, including the fallback path.
			if (null != cursor) {
				cursor.close();
			}
		}
		return connection;
	}
}
