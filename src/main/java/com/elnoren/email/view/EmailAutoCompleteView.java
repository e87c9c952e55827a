/*
 * Address field that, once an '@' follows at least one character, offers the typed local part
 * joined to each listed mail domain that extends what was typed after the '@'. The suggestions are
 * rebuilt into a new adapter on every text change, and the change is then passed to the optional
 * listener.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.elnoren.email.enums.MailboxType;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱地址输入框：输入“@”后提示常用邮箱域名
 */
public class EmailAutoCompleteView extends AutoCompleteTextView {

    private static final MailboxType[] DOMAINS = {MailboxType.ELNOREN, MailboxType.QQ, MailboxType.NETEASY163,
            MailboxType.NETEASY126, MailboxType.GMAIL, MailboxType.HOTMAIL, MailboxType.OUTLOOK};

    private AutoClearEditText.TextChangedListener textChangedListener;

    public EmailAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Allows filtering from the first typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestions(s.toString());
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s);
                }
            }
        });
    }

    private void updateSuggestions(String text) {
        int at = text.indexOf('@');
        // With no '@', or with the '@' as the first character, there is no local part, so
        // suggestions are removed.
        if (at <= 0) {
            setAdapter(null);
            return;
        }
        String name = text.substring(0, at);
        String typedDomain = text.substring(at + 1);
        List<String> suggestions = new ArrayList<String>();
        for (MailboxType type : DOMAINS) {
            String domain = type.toString();
            // Matches on prefix but skips an exact match, so the list empties once a full domain
            // is typed. 'tom@' with nothing after it suggests every domain; 'tom@x' suggests only
            // domains whose toString() starts with 'x'.
            if (domain.startsWith(typedDomain) && !domain.equals(typedDomain)) {
                suggestions.add(name + "@" + domain);
            }
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, suggestions));
        performFiltering(getText(), 0); // the built-in filtering ran before this adapter was set
    }

    public void setOnEditorTextChangedListener(AutoClearEditText.TextChangedListener listener) {
        this.textChangedListener = listener;
    }
}
