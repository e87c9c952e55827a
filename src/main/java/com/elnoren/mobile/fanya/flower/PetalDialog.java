/*
 * Builds a dialog whose rows are created in bindPetals, one per petal item; for a team teacher,
 * each row gets a NumberPickerEx from 0 to 10. On confirm, submit compares each picker with its
 * item's addScore and sends one FlowerManager.addScore call per changed row. The number of
 * unanswered calls is kept in pending. Each answer, success or failure, lowers that count, and the
 * last answer re-enables the button, dismisses the dialog and calls onRefresh.
 */
package com.elnoren.mobile.fanya.flower;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The petals of a class member, one row a petal type with its score. A teacher of the course team
 * adds to a score with the picker beside it; the additions are sent with FlowerManager.addScore
 * and the listener is asked to refresh once all have been answered.
 */
public class PetalDialog extends Dialog {

    /**
     * Upper bound of each picker; stored added scores above it are shown clamped.
     */
    private static final int MAX_ADD_SCORE = 10;

    public interface PetalDialogListener {
        void onRefresh();
    }

    private final Activity activity;
    private final LinearLayout rows;
    private final Button confirmButton;
    private final List<MoocStaticDataItem> items = new ArrayList<>();
    private final List<NumberPickerEx> pickers = new ArrayList<>();
    private PetalDialogListener listener;
    /**
     * Number of addScore calls from the current submit that are still unanswered.
     */
    private int pending;

    public PetalDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setTitle("花瓣");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rows);
        confirmButton = new Button(activity);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(confirmButton);
        setContentView(layout);
    }

    public void setListener(PetalDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the petals; only a team teacher (isTeamTeacher) gets the pickers to add scores.
     */
    public void bindPetals(List<MoocStaticDataItem> petals, boolean isTeamTeacher) {
        // Clearing the lists and rows first lets bindPetals be called again without duplicate rows
        // or stale pickers.
        items.clear();
        pickers.clear();
        rows.removeAllViews();
        for (MoocStaticDataItem item : petals) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(activity);
            label.setText("类型 " + item.getType() + ": " + item.getScore());
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (isTeamTeacher) {
                NumberPickerEx picker = new NumberPickerEx(activity);
                picker.setMinValue(0);
                picker.setMaxValue(MAX_ADD_SCORE);
                // Clamped into the picker range: an addScore of -3 shows 0 and 15 shows 10. submit
                // then treats such a row as changed even if the user never touched it.
                picker.setValue(Math.min(Math.max(item.getAddScore(), 0), MAX_ADD_SCORE));
                row.addView(picker);
                // Items are kept only when a picker exists, so items and pickers share indexes;
                // for other users, submit sees empty lists.
                items.add(item);
                pickers.add(picker);
            }
            rows.addView(row);
        }
        confirmButton.setVisibility(isTeamTeacher ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        List<Integer> changed = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (pickers.get(i).getValue() != items.get(i).getAddScore()) {
                changed.add(i);
            }
        }
        // When nothing changed, the dialog closes without calling the listener.
        if (changed.isEmpty()) {
            dismiss();
            return;
        }
        // The button stays disabled until every answer arrives, so a second tap cannot send the
        // same additions again.
        confirmButton.setEnabled(false);
        // pending is set before any call is sent, so an answer that arrives during the loop cannot
        // bring it to zero early.
        pending = changed.size();
        for (int i : changed) {
            final MoocStaticDataItem item = items.get(i);
            // The value is read now and kept final, so each callback writes back exactly the value
            // it sent.
            final int value = pickers.get(i).getValue();
            FlowerManager.getInstance().addScore(activity, 1, item.getType(), Integer.parseInt(item.getUid()),
                    item.getClassId(), String.valueOf(value), new FlowerManager.AddScoreCallback() {
                        @Override
                        public void onSuccess() {
                            // Only a successful row takes the new value, so a later submit resends
                            // just the rows whose picker still differs from the accepted value.
                            item.setAddScore(value);
                            onAnswered();
                        }

                        @Override
                        public void onFailure(String msg) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            onAnswered();
                        }
                    });
        }
    }

    /**
     * Example: with three changed rows, pending goes 3, 2, 1, 0. Only the third answer closes the
     * dialog and asks for a refresh, whether or not the calls succeeded.
     */
    private void onAnswered() {
        pending--;
        if (pending == 0) {
            confirmButton.setEnabled(true);
            dismiss();
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }
}
