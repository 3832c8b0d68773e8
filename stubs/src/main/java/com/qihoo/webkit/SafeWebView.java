package com.qihoo.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the web SDK's WebView (com.qihoo.webkit.SafeWebView). Objects given to
 * addJavascriptInterface expose only their @JsInterface methods: the platform sees one bridge
 * object per name ("<name>__bridge", whose one method invokes a @JsInterface method by name with
 * JSON-encoded String, number or boolean arguments), and bridgeScript(), which JsInjecter runs
 * before its script, defines window.<name> with a function for each such method.
 */
public class SafeWebView extends WebView {

    private final Map<String, Object> interfaces = new LinkedHashMap<String, Object>();

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    public SafeWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        interfaces.put(name, object);
        super.addJavascriptInterface(new Bridge(object), name + "__bridge");
    }

    @Override
    public void removeJavascriptInterface(String name) {
        interfaces.remove(name);
        super.removeJavascriptInterface(name + "__bridge");
    }

    /**
     * Script that defines window.<name> for each interface, calling through its bridge.
     */
    String bridgeScript() {
        StringBuilder js = new StringBuilder();
        for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
            String name = entry.getKey();
            js.append("window['").append(name).append("']={");
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.isAnnotationPresent(JsInterface.class)) {
                    js.append("'").append(method.getName()).append("':function(){return window['").append(name)
                            .append("__bridge'].invoke('").append(method.getName())
                            .append("',JSON.stringify(Array.prototype.slice.call(arguments)));},");
                }
            }
            js.append("};");
        }
        return js.toString();
    }

    static final class Bridge {
        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        @JavascriptInterface
        public String invoke(String methodName, String argsJson) {
            try {
                JSONArray args = new JSONArray(argsJson);
                for (Method method : target.getClass().getMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    if (method.getName().equals(methodName) && method.isAnnotationPresent(JsInterface.class)
                            && types.length == args.length()) {
                        Object[] values = new Object[types.length];
                        for (int i = 0; i < types.length; i++) {
                            values[i] = convert(types[i], args, i);
                        }
                        Object result = method.invoke(target, values);
                        return result == null ? null : String.valueOf(result);
                    }
                }
            } catch (Exception e) {
                // the page gets undefined
            }
            return null;
        }

        private static Object convert(Class<?> type, JSONArray args, int i) throws JSONException {
            if (args.isNull(i)) {
                return null;
            } else if (type == int.class || type == Integer.class) {
                return args.getInt(i);
            } else if (type == long.class || type == Long.class) {
                return args.getLong(i);
            } else if (type == double.class || type == Double.class) {
                return args.getDouble(i);
            } else if (type == float.class || type == Float.class) {
                return (float) args.getDouble(i);
            } else if (type == boolean.class || type == Boolean.class) {
                return args.getBoolean(i);
            }
            return args.getString(i);
        }
    }
}
