package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in servers: the answer a Handler gives (status, content type, body, extra headers).
 * Text bodies start with no whitespace or BOM: the app tells JSON objects and arrays apart by
 * their first character.
 */
public final class Response {
    private int status = 200;
    private final String contentType;
    private final byte[] body;
    private final List<String[]> headers = new ArrayList<>();

    private Response(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    public static Response json(String json) {
        return new Response("application/json;charset=UTF-8", strip(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Maps, lists, fastjson JSONObjects or beans, written by fastjson without $ref back-references. */
    public static Response json(Object value) {
        return json(JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect));
    }

    public static Response text(String text) {
        return new Response("text/plain;charset=UTF-8", strip(text).getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(byte[] data, String contentType) {
        return new Response(contentType == null ? "application/octet-stream" : contentType, data);
    }

    public static Response notFound() {
        return new Response(null, new byte[0]).status(404);
    }

    public Response status(int code) {
        status = code;
        return this;
    }

    public Response header(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    /** Set-Cookie: name=value; Path=/ */
    public Response cookie(String name, String value) {
        return header("Set-Cookie", name + "=" + value + "; Path=/");
    }

    public int status() {
        return status;
    }

    public String contentType() {
        return contentType;
    }

    public byte[] body() {
        return body;
    }

    public List<String[]> headers() {
        return headers;
    }

    private static String strip(String s) {
        int i = 0;
        while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == '\uFEFF')) {
            i++;
        }
        return s.substring(i);
    }
}
