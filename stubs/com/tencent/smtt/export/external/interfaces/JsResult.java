// Stand-in for the Tencent X5 (TBS) web view SDK: com.tencent.smtt.export.external.interfaces.JsResult.
package com.tencent.smtt.export.external.interfaces;

/** The user's answer to a JavaScript alert or confirm dialog. */
public interface JsResult {
    void cancel();

    void confirm();
}
