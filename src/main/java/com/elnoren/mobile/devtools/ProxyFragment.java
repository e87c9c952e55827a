/*
 * Shows the current proxy and two inputs; the apply button passes the trimmed host and port to
 * applyProxy, which sets or clears the four http and https proxy properties together, and then
 * showCurrent reads them back into the status line. The views are kept in fields because the click
 * handler and showCurrent use them after onCreateView returns.
 */
package com.elnoren.mobile.devtools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Developer setting of an HTTP proxy for this process (the http.proxyHost / http.proxyPort
 * system properties the HTTP clients read), to watch the app's requests in a debugging proxy. An
 * empty host clears it.
 */
public class ProxyFragment extends Fragment {

    private EditText hostEdit;
    private EditText portEdit;
    private TextView currentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        currentView = new TextView(inflater.getContext());
        root.addView(currentView);
        hostEdit = new EditText(inflater.getContext());
        hostEdit.setHint("代理主机");
        // Prefilled from the live properties, so reopening the screen shows the proxy already in
        // effect.
        hostEdit.setText(System.getProperty("http.proxyHost", ""));
        root.addView(hostEdit);
        portEdit = new EditText(inflater.getContext());
        portEdit.setHint("端口");
        // Number input keeps the keyboard to digits; the text is passed on unparsed.
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        portEdit.setText(System.getProperty("http.proxyPort", ""));
        root.addView(portEdit);
        Button applyButton = new Button(inflater.getContext());
        applyButton.setText("应用");
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a host of only spaces counts as empty and clears the proxy.
                applyProxy(hostEdit.getText().toString().trim(), portEdit.getText().toString().trim());
            }
        });
        root.addView(applyButton);
        showCurrent();
        return root;
    }

    private void applyProxy(String host, String port) {
        // Clearing all four properties, not just the http ones, makes https requests drop the
        // proxy too.
        if (host.length() == 0) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        } else {
            if (port.length() == 0) {
                port = "8080";
            }
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port);
            // The same host and port go to https as well, so secure requests go through the same
            // proxy.
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", port);
        }
        // Refreshes the status line so it shows what was just set or cleared.
        showCurrent();
    }

    private void showCurrent() {
        // Only the http property is read; applyProxy always sets or clears the http and https
        // pairs together.
        String host = System.getProperty("http.proxyHost");
        currentView.setText(host == null ? "未设置代理" : "当前代理：" + host + ":" + System.getProperty("http.proxyPort"));
    }
}
