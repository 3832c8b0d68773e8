package com.qihoo.lotterymate.utils;

/**
 * Sources an image address can name, written "scheme://path" (the form ImageLoader reads). RES
 * marks a built-in drawable tile that has no address.
 */
public enum Scheme {
    HTTP("http"), HTTPS("https"), FILE("file"), DRAWABLE("drawable"), RES("res"), UNKNOWN("");

    private final String uriPrefix;

    Scheme(String scheme) {
        this.uriPrefix = scheme + "://";
    }

    /**
     * UNKNOWN for a null address or one without a known scheme.
     */
    public static Scheme ofUri(String uri) {
        if (uri != null) {
            for (Scheme s : values()) {
                if (s != UNKNOWN && uri.toLowerCase().startsWith(s.uriPrefix)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }

    public String wrap(String path) {
        return uriPrefix + path;
    }
}
