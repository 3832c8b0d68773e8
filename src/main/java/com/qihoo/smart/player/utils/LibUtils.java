/*
 * Reads /proc/cpuinfo to detect the CPU, uses the result to choose a native library name suffix,
 * then checks for and loads the player's native library from the app's data directory. The CPU
 * description and the suffix are parsed once and cached in static fields. isLibraryExist(Context,
 * String) sets libPath, so it must run before loadCommonLibrary; without it, loading returns
 * false.
 */
package com.qihoo.smart.player.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class LibUtils {
	
	/**
	 * Feature flags and counts taken from the cpuinfo text; bogoMIPS stays -1 when no parsable
	 * value is found.
	 */
	public static class CpuInfo
	{
		public boolean hasArmV6;
		public boolean hasArmV7;
		public boolean hasFpu;
		public boolean hasMips;
		public boolean hasNeon;
		public boolean hasX86;
		public int processors;
		public float bogoMIPS;
	}
	private static CpuInfo mCpuInfo = null;
	private static boolean isLibraryLoaded = false;
	public static final String LIB_DIRETORY_PREFFIX = "videolib_";
	private static final String FILE_SUFFIX = ".so";
	public static String videoLibPath = null;
	public static String libPath = null;
	
	/**
	 * Synchronized lazy initialisation; support means at least ARMv6 was seen, which ARMv7 and
	 * ARMv8 lines also set.
	 */
	public synchronized static boolean isSupport()
	{
		if (mCpuInfo == null) {
			mCpuInfo = getCpuInfo();
		}
        	return mCpuInfo.hasArmV6;
	}

	public static CpuInfo getCpuInfo() {
		if (mCpuInfo == null)
			try {
				mCpuInfo = loadCpuInfo();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return mCpuInfo;
	}
	
	private static CpuInfo loadCpuInfo() throws IOException {
		boolean hasNeon = false,hasFpu = false;
		boolean hasArmV6 = false,hasArmV7 = false;
		boolean hasMips = false,hasX86 = false;
		float bogoMIPS = -1;
		int processors = 0;
		try {
			FileReader fstream = new FileReader("/proc/cpuinfo");
			BufferedReader in = new BufferedReader(fstream);
			String line;
			while ((line = in.readLine()) != null) {
				// ARMv8 counts as both ARMv7 and ARMv6; once v7 is set, the guards skip later v7
				// and v6-only checks, so the first matching line decides.
				if (!hasArmV7 && line.contains("ARMv8")) {
					hasArmV7 = true;
					hasArmV6 = true;
				}
				if (!hasArmV7 && line.contains("ARMv7")) {
					hasArmV7 = true;
					hasArmV6 = true;
				}
				if (!hasArmV7 && !hasArmV6 && line.contains("ARMv6")){
					hasArmV6 = true;
				}
				if (line.contains("clflush size")) {
					hasX86 = true;
				}
				if (line.contains("microsecond timers")) {
					hasMips = true;
				}
				if (!hasNeon  && line.contains("neon")) {
					hasNeon = true;
				}
				if (!hasFpu   && line.contains("vfp")) {
					hasFpu = true;
				}
				// Each line starting with processor counts one core entry, e.g. four such lines
				// give processors = 4.
				if (line.startsWith("processor")) {
					processors++;
				}
				// Only the first bogomips line is used, matched case-insensitively; the text after
				// the colon is parsed, e.g. BogoMIPS : 38.40 gives 38.4, and an unparsable value
				// keeps -1.
				if (bogoMIPS  <  0 && line.toLowerCase(Locale.ENGLISH).contains("bogomips")) {
					String[] ss = line.split(":");
					try {
						bogoMIPS = Float.parseFloat(ss[1].trim());
					} catch (NumberFormatException nfe) {
						bogoMIPS = -1;
					}
				}
			}
			fstream.close();
		} catch (IOException ex) {
			// A read error is printed, and whatever flags were gathered up to that point are still
			// returned.
			ex.printStackTrace();
		}
		CpuInfo machineSpecs = new CpuInfo();
		machineSpecs.hasArmV6 = hasArmV6;
		machineSpecs.hasArmV7 = hasArmV7;
		machineSpecs.hasFpu = hasFpu;
		machineSpecs.hasMips = hasMips;
		machineSpecs.hasNeon = hasNeon;
		machineSpecs.hasX86 = hasX86;
		machineSpecs.bogoMIPS = bogoMIPS;
		machineSpecs.processors = processors;
		return machineSpecs;
	}
	
	public static boolean isLibraryLoaded() {
		return isLibraryLoaded;
	}

    /**
     * The first call fixes the path, and later calls return the cached directory whatever version
     * they pass; getDir creates the directory videolib_ plus the version when it is absent.
     */
    public static String getVideoLibPath(Context context, String playerSoVersion){
        if (videoLibPath == null) {
            QihooLog.debug("LibUtils", "getVideoLibPath", "playerSoVersion: " + playerSoVersion);
            String LIB_DIRETORY = LIB_DIRETORY_PREFFIX + playerSoVersion;
            videoLibPath = context.getDir(LIB_DIRETORY, Context.MODE_PRIVATE).toString() + "/";
        }
        return videoLibPath;
    }

    public static String getLibPath(Context context) {
        return context.getFilesDir().getParent() + "/lib/";
    }
    
	private static String libSuffix = null;
	/**
	 * v7 with NEON gives -v7a-neon, v7 alone gives -v7a and v6 only gives an empty suffix; on a
	 * CPU with neither, the suffix stays null and is worked out again on the next call.
	 */
	public static String getLibNameSuffix() {
		if (libSuffix == null) {
			CpuInfo cpuInfo = getCpuInfo();
			if (cpuInfo.hasArmV7) {
				if (cpuInfo.hasNeon) {
					libSuffix = "-v7a-neon";
				} else {
					libSuffix = "-v7a";
				}
			} else if (cpuInfo.hasArmV6) {
				libSuffix = "";
			}
		}
		return libSuffix;
	}
	
	static void load(String name) {
		System.loadLibrary(name+getLibNameSuffix());
	}
	
	/**
	 * Appends the CPU suffix and .so, e.g. dir/libmediaplayer-armeabi becomes
	 * dir/libmediaplayer-armeabi-v7a-neon.so on a v7 CPU with NEON.
	 */
	static void loadPath(String fullPathName){
	    System.load(fullPathName + getLibNameSuffix() + FILE_SUFFIX);
	}
	
	/**
	 * Returns true and sets the loaded flag only if libPath is set, the CPU is supported and the
	 * load succeeds; a link error is printed and reported as false.
	 */
	public synchronized static boolean loadCommonLibrary()
	{
		try {
			if (libPath==null) {
				isLibraryLoaded = false;
                return false;
			} else {
				if (isSupport()) {
		            loadPath(libPath+"libmediaplayer-armeabi");
		            isLibraryLoaded = true;
				}else {
				    isLibraryLoaded = false;
				    return false;
				}
			}
		}catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            isLibraryLoaded = false;
            return false;
		}

        return true;
    }
	
	/**
	 * Sets libPath to the parent of the files directory plus /libs/video/, the path that
	 * loadCommonLibrary loads from.
	 */
	public static boolean isLibraryExist(Context context, String playerSoVersion){
	    String strVideoDir = context.getFilesDir().getParent()+"/libs/video/";
	    libPath = strVideoDir;
	    return isLibraryExist(strVideoDir);
	}

	public static boolean isLibraryExist(String strVideoDir){
	    String suffix = getLibNameSuffix() + FILE_SUFFIX;
	    String libName = strVideoDir + "libmediaplayer-armeabi"+suffix;
	    QihooLog.debug("LibUtils", "isLibraryExist", "libName:"+libName);
	    File f = new File(libName);
	    return f != null && f.exists() ? true : false;
	}

}
