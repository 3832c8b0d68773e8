/*
 * Turns a millisecond duration into playback time text.
 */
package com.qihoo.smart.videoplayer;

import java.util.Locale;

public class StringUtils {

	// 毫秒转为播放时间文本：不足一小时为"mm:ss"，否则为"hh:mm:ss"
	public static String generateTime(long time) {
		// Leftover milliseconds are dropped and hours are not wrapped: 3725999 gives 3725 seconds,
		// so 01:02:05.
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
