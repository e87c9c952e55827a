/*
 * Builds a dialog without a title bar in code: a bold title, a petal view and a column of text
 * rows, all filled by bindSubFlower. bindSubFlower asks PetalRatioCalculator for one ratio and
 * stage per petal and hands them to ViewSubPetal. When no ratios come back, the petals are hidden.
 * It then rebuilds the count rows, so the same dialog can be bound again.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The flower of a resource or course in a dialog: its title, the petals and the counts they stand
 * for (subscribers, praises, topics, readers).
 */
public class SubFlowerDialog extends Dialog {

    private final TextView titleView;
    private final ViewSubPetal petalView;
    private final LinearLayout rows;

    public SubFlowerDialog(Context context) {
        super(context);
        // This must run before setContentView, because the platform refuses window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels. At density 2.0 this gives 32 px, and the int cast drops any
        // fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);
        petalView = new ViewSubPetal(context);
        content.addView(petalView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        content.addView(rows);
        setContentView(content);
    }

    public void bindSubFlower(String title, SubFlowerData data) {
        if (data == null) {
            // A null data is replaced by a fresh SubFlowerData, so the four rows still appear with
            // that object's counts.
            data = new SubFlowerData();
        }
        titleView.setText(title);
        RatioData[] ratios = PetalRatioCalculator.getInstance().computeSubRatios(getContext(), data);
        if (ratios == null) {
            petalView.setVisibility(ViewSubPetal.GONE);
        } else {
            // The ratios are split into two parallel arrays: index i holds petal i's fraction and
            // stage. Three ratios give two arrays of length three.
            float[] fractions = new float[ratios.length];
            int[] stages = new int[ratios.length];
            for (int i = 0; i < ratios.length; i++) {
                fractions[i] = ratios[i].getRatio();
                stages[i] = ratios[i].getStage();
            }
            petalView.refresh(fractions, stages);
            petalView.setVisibility(ViewSubPetal.VISIBLE);
        }
        // Old rows are cleared first; otherwise each bind would add four more rows below the
        // previous ones.
        rows.removeAllViews();
        addRow("订阅人数", data.getSubCount());
        addRow("点赞人数", data.getPraiseCount());
        addRow("动态数量", data.getTopicCount());
        addRow("阅读人数", data.getReadCount());
    }

    private void addRow(String label, int value) {
        TextView row = new TextView(getContext());
        // Each row reads label, colon, count; a count of 12 shows as ": 12" after its label.
        row.setText(label + ": " + value);
        rows.addView(row);
    }
}
