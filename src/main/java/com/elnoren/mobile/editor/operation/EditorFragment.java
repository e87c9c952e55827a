package com.elnoren.mobile.editor.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.wasabeef.richeditor.RichEditor;

/**
 * The rich text editor as a fragment, opened in a fragment container for a result (the course's
 * new mission: arguments "courseId", "from" 0, "mode"). "完成" hands back RESULT_OK with "content"
 * (the HTML) and the arguments it was opened with, as RichEditorActivity does.
 */
public class EditorFragment extends Fragment {

    private RichEditor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(getActivity());
        done.setText("完成");
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editor = new RichEditor(getActivity());
        root.addView(editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (getArguments() != null) {
                    data.putExtras(getArguments());
                }
                data.putExtra("content", editor.getHtml());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return root;
    }
}
