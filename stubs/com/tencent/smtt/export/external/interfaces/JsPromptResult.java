// Stand-in for the Tencent X5 (TBS) web view SDK: com.tencent.smtt.export.external.interfaces.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

/** The user's answer to a JavaScript prompt dialog. */
public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
