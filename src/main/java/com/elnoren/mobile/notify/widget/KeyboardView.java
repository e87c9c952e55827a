/*
 * A grid that acts as a numeric keypad, turning taps on KeyboardAdapter keys into onInput and
 * onDelete calls on an optional listener.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class KeyboardView extends GridView {

    private KeyboardAdapter keyboardAdapter;

    private OnInputChangedListener inputListener;

    public interface OnInputChangedListener {
        void onInput(String key);

        void onDelete();
    }

    public void setOnInputChanged(OnInputChangedListener listener) {
        inputListener = listener;
    }

    public KeyboardView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, used when inflating from a layout, wires the adapter and click
     * handling; the context-only one leaves the grid empty.
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyboard();
    }

    private void initKeyboard() {
        keyboardAdapter = new KeyboardAdapter();
        setAdapter(keyboardAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the key string itself. Blank taps are dropped, del becomes onDelete,
                // and any other key, a digit or a dot, is passed on as text. With no listener set,
                // taps do nothing.
                String key = parent.getItemAtPosition(position).toString();
                if ("".equals(key)) {
                    return;
                }

                if ("del".equals(key)) {
                    if (inputListener != null) {
                        inputListener.onDelete();
                    }
                } else {
                    if (inputListener != null) {
                        inputListener.onInput(key);
                    }
                }
            }
        });
    }
}
