package com.qihoo.webkit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the web SDK's bridge annotation (com.qihoo.webkit.JsInterface): marks the methods of
 * an object given to SafeWebView.addJavascriptInterface that page scripts may call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsInterface {
}
