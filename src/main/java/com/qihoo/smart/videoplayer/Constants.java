/*
 * Holds URL templates whose %s slots are filled per request, plus timeouts; FileDownloader passes
 * CONNECT_TIMEOUT to HttpURLConnection, which reads it as milliseconds.
 */
package com.qihoo.smart.videoplayer;

public class Constants {
	public static final String CRACK_URL = "http://movie.example/movie/%s?ismini=0&url=%s&p=APP_ID_PLACEHOLDER&r=APP_KEY_PLACEHOLDER&quality=normal";
	public static final String VIDEO_DECODER_FORMAT_URL = "http://download.example/decoder/%s.zip";
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 10000;
}
