package stubs.server;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in servers: one request as the app sent it (query, url-encoded form, multipart parts,
 * cookies, headers, body). Kept in StubServer.requests() with the status it was answered with.
 */
public final class Request {

    /** One multipart/form-data part: a text field or a file. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            String cs = attr(contentType, "charset");
            return new String(bytes, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs));
        }
    }

    private final String method;
    private final String host;
    private final String path;
    private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final byte[] body;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    int status;

    public Request(String method, String host, URI uri, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = uri.getPath();
        this.headers.putAll(headers);
        this.body = body;
        decodeForm(uri.getRawQuery(), query);
        params.putAll(query);
        String type = header("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (lower.startsWith("multipart/form-data") && attr(type, "boundary") != null) {
            parseMultipart(attr(type, "boundary"));
        }
        String cookie = header("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) {
                cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
    }

    public String method() {
        return method;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    /** A form or multipart text field, else a query parameter; null if absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** Query, form and multipart text fields merged (the body wins over the query). */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public String query(String name) {
        return query.get(name);
    }

    public Part part(String name) {
        for (Part p : parts) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    public List<Part> parts() {
        return Collections.unmodifiableList(parts);
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    public String header(String name) {
        List<String> v = headers.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public Map<String, List<String>> headers() {
        return Collections.unmodifiableMap(headers);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The status the request was answered with (0 while it is being handled). */
    public int status() {
        return status;
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty()) {
                into.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The value of key=value (quotes removed) in a header such as Content-Type or Content-Disposition. */
    static String attr(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String f : header.split(";")) {
            int eq = f.indexOf('=');
            if (eq > 0 && f.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = f.substring(eq + 1).trim();
                return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no leading CRLF: search from -2 as if the body began with one.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String disposition = null;
            String type = null;
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? "" : line.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) {
                    disposition = line.substring(colon + 1);
                } else if (name.equalsIgnoreCase("Content-Type")) {
                    type = line.substring(colon + 1).trim();
                }
            }
            Part p = new Part(attr(disposition, "name"), attr(disposition, "filename"), type,
                    Arrays.copyOfRange(body, headEnd + 4, next));
            if (p.name != null) {
                parts.add(p);
                if (p.fileName == null) {
                    params.put(p.name, p.text());
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
