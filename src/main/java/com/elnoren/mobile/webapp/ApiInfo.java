package com.elnoren.mobile.webapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JS protocol a BaseJsProtocalExecutor subclass handles. Read at run time by
 * JsProtocolHelper (route table) and BaseJsProtocalExecutor (protocol name).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiInfo {

    /** The protocol name the page calls, e.g. "CLIENT_OPEN_URL". */
    String name() default "";

    /** Further names routed to the same executor; read only when name() is empty. */
    String[] aliases() default {};
}
