/*
 * Lets a test run page script against a WebView that Robolectric does not run pages in. fetch
 * reads a page over HTTP. run parses its HTML with Jsoup into a JSON tree, passes it to Rhino,
 * builds a minimal document from it in script, and exposes the view's JavascriptInterface objects
 * on window so that the script can call back into the app. Calls from script reach the Java
 * objects through reflection, with every argument turned into a string.
 */
package com.qihoo.video;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plays the browser's part for a web view that Robolectric does not run pages in: fetches the page,
 * and runs a script in it with Rhino, with window (the global object, holding the view's
 * JavascriptInterface objects under their names) and a document made from the page's HTML
 * (title, readyState, getElementsByTagName, attributes as properties).
 */
final class PageScript {

    /**
     * Turns the JSON tree into nested element objects: tag names are upper-cased, attributes
     * become properties, and getElementsByTagName searches all descendants in document order,
     * parent before its children. readyState is always 'complete'.
     */
    private static final String DOCUMENT = ""
            + "var document = (function (page, title) {\n"
            + "  function element(node) {\n"
            + "    var e = {tagName: node.tag.toUpperCase(), children: node.children.map(element)};\n"
            + "    for (var name in node.attrs) e[name] = node.attrs[name];\n"
            + "    e.getElementsByTagName = function (tag) { return below(e, tag.toUpperCase()); };\n"
            + "    return e;\n"
            + "  }\n"
            + "  function below(e, tag) {\n"
            + "    var found = [];\n"
            + "    e.children.forEach(function (c) { if (c.tagName === tag) found.push(c); found = found.concat(below(c, tag)); });\n"
            + "    return found;\n"
            + "  }\n"
            + "  var root = element(JSON.parse(page));\n"
            + "  return {title: title, readyState: 'complete', documentElement: root, getElementsByTagName: root.getElementsByTagName};\n"
            + "})(__page, __title);\n";

    /**
     * Only static helpers; no instance is made.
     */
    private PageScript() {
    }

    static String fetch(String url) throws Exception {
        // The stream is closed by try-with-resources even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // Decoded as UTF-8 whatever charset the page declares.
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Runs script in the page of that HTML, with the bridge objects of view of those names. */
    static void run(String html, String script, WebView view, String... bridges) {
        // Rhino binds the context to the current thread; the exit in finally releases it even when
        // the script throws.
        Context cx = Context.enter();
        try {
            // Level -1 makes Rhino interpret the script instead of compiling it to classes.
            cx.setOptimizationLevel(-1);
            ScriptableObject window = cx.initStandardObjects();
            // window points at the global object itself, so window.name and a bare name reach the
            // same property.
            ScriptableObject.putProperty(window, "window", window);
            for (String name : bridges) {
                // Each bridge is looked up on the view's shadow under the same name the page uses.
                ScriptableObject.putProperty(window, name, bridge(shadowOf(view).getJavascriptInterface(name)));
            }
            Document page = Jsoup.parse(html);
            // Child 0 of a Jsoup document is the html element; the tree is passed as a JSON string
            // and parsed by the DOCUMENT script.
            ScriptableObject.putProperty(window, "__page", tree(page.child(0)).toJSONString());
            ScriptableObject.putProperty(window, "__title", page.title());
            // The document script runs first, so the injected script already finds document
            // defined.
            cx.evaluateString(window, DOCUMENT, "document", 1, null);
            cx.evaluateString(window, script, "injected", 1, null);
        } finally {
            Context.exit();
        }
    }

    /**
     * Builds {tag, attrs, children} recursively; only element children are kept, so text nodes do
     * not appear in the tree.
     */
    private static JSONObject tree(Element e) {
        JSONObject node = new JSONObject();
        node.put("tag", e.tagName());
        JSONObject attrs = new JSONObject();
        e.attributes().forEach(a -> attrs.put(a.getKey(), a.getValue()));
        node.put("attrs", attrs);
        JSONArray children = new JSONArray();
        for (Element child : e.children()) {
            children.add(tree(child));
        }
        node.put("children", children);
        return node;
    }

    /** The page's view of a JavascriptInterface object: a function for each of its bridged methods (String arguments). */
    private static Scriptable bridge(final Object target) {
        NativeObject object = new NativeObject();
        // getMethods gives the public methods, inherited ones included; only those annotated
        // @JavascriptInterface become callable from the page.
        for (final Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                object.put(method.getName(), object, new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            // Every argument becomes a string, so a called method must take only
                            // String parameters for invoke to match.
                            values[i] = Context.toString(args[i]);
                        }
                        try {
                            Object result = method.invoke(target, values);
                            // A Java null turns into undefined in script; other results go back as
                            // they are.
                            return result == null ? Undefined.instance : result;
                        } catch (ReflectiveOperationException e) {
                            // Reflection errors, including an exception thrown by the method
                            // itself, surface to the script caller as an IllegalStateException.
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
        return object;
    }
}
