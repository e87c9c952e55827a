/*
 * Builds a dialog without a title bar in code, with a bold title, a user petal view, a column of
 * count rows and a friend line at the bottom. Both setData overloads and bindUserFlower go through
 * bind, which fills the title, petals and rows. They differ only in which row is bold and in the
 * friend line, which setData always hides. Each call rebuilds the rows, so the dialog can be bound
 * again.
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

import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;

/**
 * The flower of a user in a dialog: its title (the user's name when none is given), the petals
 * and the counts they stand for (visits, notes and topics, followed users, subscriptions, reading
 * time). The row at the special position is shown in bold; with bindUserFlower the dialog also
 * tells whether the user is a friend (1), not one (0), or nothing when that is unknown (-1).
 */
public class UserFlowerDialog extends Dialog {

    private final LinearLayout content;
    private final TextView titleView;
    private final ViewUserPetal petalView;
    private final LinearLayout rows;
    private final TextView friendView;

    public UserFlowerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);
        petalView = new ViewUserPetal(context);
        content.addView(petalView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        content.addView(rows);
        friendView = new TextView(context);
        content.addView(friendView);
        setContentView(content);
    }

    public void setData(String title, UserFlowerData data, UserInfo userInfo) {
        // -1 matches none of the positions 0 to 4, so no row is bold.
        setData(title, data, userInfo, -1);
    }

    public void setData(String title, UserFlowerData data, UserInfo userInfo, int specialPosition) {
        bind(title, data, userInfo, specialPosition);
        // Hiding the friend line here keeps a dialog that was earlier bound through bindUserFlower
        // from showing an old friend state.
        friendView.setVisibility(TextView.GONE);
    }

    public void bindUserFlower(String title, UserFlowerData data, UserInfo userInfo, int followFlag) {
        // No row is made bold on this path.
        bind(title, data, userInfo, -1);
        if (followFlag == -1) {
            friendView.setVisibility(TextView.GONE);
        } else {
            // Any flag other than -1 and 1, such as 0, shows the not-a-friend text.
            friendView.setText(followFlag == 1 ? "好友" : "非好友");
            friendView.setVisibility(TextView.VISIBLE);
        }
    }

    private void bind(String title, UserFlowerData data, UserInfo userInfo, int specialPosition) {
        if (data == null) {
            data = new UserFlowerData();
        }
        // The user's real name is used only when no title is given and userInfo is present.
        // Otherwise the given title is shown, even if it is empty or null.
        if (StringUtils3.isEmpty(title) && userInfo != null) {
            title = userInfo.getRealName();
        }
        titleView.setText(title);

        // This follows the same petal step as SubFlowerDialog but uses computeUserRatios. Null
        // ratios hide the petals; otherwise each ratio's fraction and stage go to index i of two
        // parallel arrays.
        RatioData[] ratios = PetalRatioCalculator.getInstance().computeUserRatios(getContext(), data);
        if (ratios == null) {
            petalView.setVisibility(ViewUserPetal.GONE);
        } else {
            float[] fractions = new float[ratios.length];
            int[] stages = new int[ratios.length];
            for (int i = 0; i < ratios.length; i++) {
                fractions[i] = ratios[i].getRatio();
                stages[i] = ratios[i].getStage();
            }
            petalView.refresh(fractions, stages);
            petalView.setVisibility(ViewUserPetal.VISIBLE);
        }

        // Rows are rebuilt on each bind, and their order fixes the positions 0 to 4 that
        // specialPosition selects.
        rows.removeAllViews();
        addRow("浏览次数", data.getPv(), specialPosition == 0);
        addRow("动态数量", data.getNote_topic_count(), specialPosition == 1);
        addRow("关注数量", data.getFolowCount(), specialPosition == 2);
        addRow("订阅人数", data.getSubCount(), specialPosition == 3);
        // Integer division by 60 drops the remainder, so a value of 150 shows as 2.
        addRow("阅读时长(分钟)", data.getReadDuration() / 60, specialPosition == 4);
    }

    private void addRow(String label, int value, boolean special) {
        TextView row = new TextView(getContext());
        row.setText(label + ": " + value);
        // Only the row whose position equals specialPosition turns bold. The others keep the
        // default typeface because each row is a new TextView.
        if (special) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
        }
        rows.addView(row);
    }
}
