/*
 * A header for a receiver picker, with one entry per receiver category. Each entry is labelled
 * with the category name, plus a count in parentheses when anything in it is selected. setData
 * builds an entry per name, tags it with that name and reports taps to the OnHeaderClickListener.
 * updateHeaderText computes a label by matching the name against string resources and adding up
 * sizes from the static CreateNoticeActivity.selectedReceivers. refreshCounts reruns that
 * labelling on existing entries, so callers change the selection and then call it.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity;
import com.gartetor.util.StringUtils3;

public class ReceiverHeaderView extends LinearLayout {
    private View                 headerView;
    private LinearLayout         headerLayout1;
    private LinearLayout         headerLayout2;
    private OnHeaderClickListener headerClickListener;
    private Context              context;

    public ReceiverHeaderView(Context context) {
        super(context);
        this.init(context);
    }

    public ReceiverHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public ReceiverHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Every constructor calls this, so both inner layouts exist once the view does. The header
        // is inflated without a parent and then added at full width.
        this.headerView = LayoutInflater.from(context).inflate(R.layout.header_sel_receiver, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
        headerLayout1 = (LinearLayout) headerView.findViewById(R.id.llheader1);
        headerLayout2 = (LinearLayout) headerView.findViewById(R.id.llheader2);
    }

    /**
     * A null array leaves the current entries in place; any other array, including an empty one,
     * replaces them all.
     */
    public void setData(String[] data) {
        if (data != null) {
            headerLayout1.removeAllViews();
            for (final String name : data) {
                // Each entry's icon is hidden, and its label comes from updateHeaderText, which
                // leaves the text untouched when the name matches no known category.
                View child = LayoutInflater.from(this.getContext()).inflate(
                        R.layout.sel_receiver_item, null);
                TextView textView = (TextView) child.findViewById(R.id.tvName);
                View icon = child.findViewById(R.id.iv_icon);
                icon.setVisibility(View.GONE);
                updateHeaderText(name, textView);

                // The click reports the plain category name captured here, not the label with its
                // count.
                child.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != headerClickListener) {
                            headerClickListener.onHeaderClick(name);
                        }
                    }
                });
                // The name is stored on the entry so refreshCounts can relabel it later.
                child.setTag(name);
                headerLayout1.addView(child);
            }
        }
    }

    private String getStringRes(int resourceId) {
        return context.getString(resourceId);
    }

    /**
     * Picks the category by matching name exactly against each label resource in order. It then
     * counts that category's selections, usually one list plus a person list fetched by a numeric
     * key. For example, with two classes and three people under key 7, the class entry shows its
     * label followed by 5. A zero count shows the bare label, and a name matching no branch
     * changes nothing.
     */
    public void updateHeaderText(String name, TextView textView) {
        if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup),
                name)) {
            // This branch tests both lists for emptiness instead of comparing a sum to zero, which
            // gives the same bare label when nothing is selected.
            if (CreateNoticeActivity.selectedReceivers.list_group.isEmpty() && CreateNoticeActivity.selectedReceivers.getPersonList(6).isEmpty()) {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup) + "("
                        + (CreateNoticeActivity.selectedReceivers.list_group.size() + CreateNoticeActivity.selectedReceivers.getPersonList(6).size())
                        + ")");
            }
        } else if (StringUtils3.isEqual(
                getStringRes(R.string.pcenter_message_SendWeChat_OrganizationContacts), name)) {

            // getDepartmentList(true) and key 0 make up this count; the My Contacts branch uses
            // getDepartmentList(false) and key 9.
            int countObjects = (CreateNoticeActivity.selectedReceivers.getDepartmentList(true).size() + CreateNoticeActivity.selectedReceivers.getPersonList(0).size());
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_OrganizationContacts));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_OrganizationContacts) + "(" + countObjects + ")");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_MyContacts),
                name)) {

            int countObjects = (CreateNoticeActivity.selectedReceivers.getDepartmentList(false).size() + CreateNoticeActivity.selectedReceivers.getPersonList(9).size());
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_MyContacts));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_MyContacts) + "(" + countObjects + ")");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_myclass),
                name)) {

            // This branch, the MyFriends branch and the _gl class branch wrap the count in
            // full-width parentheses; the rest use ASCII ones.
            int countObjects = (CreateNoticeActivity.selectedReceivers.list_clazz.size() + CreateNoticeActivity.selectedReceivers.getPersonList(7).size());
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_myclass));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_myclass) + "（" + countObjects + "）");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_MyFriends),
                name)) {

            // This branch and the three after it each count a single person list, under keys 12 to
            // 15, with no group or department list added.
            int countObjects = CreateNoticeActivity.selectedReceivers.getPersonList(12).size();
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_MyFriends));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_MyFriends) + "（" + countObjects + "）");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_notes_group_addmember_MyGrouChat),
                name)) {
            // Chat groups add list_chat_group to the person list under key 17.
            int countObjects = CreateNoticeActivity.selectedReceivers.list_chat_group.size() + CreateNoticeActivity.selectedReceivers.getPersonList(17).size();
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_notes_group_addmember_MyGrouChat));
            } else {
                textView.setText(getStringRes(R.string.pcenter_notes_group_addmember_MyGrouChat) + "(" + countObjects + ")");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_my_Persongroup),
                name)) {
            int countObjects = CreateNoticeActivity.selectedReceivers.getPersonList(13).size();
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_my_Persongroup));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_my_Persongroup) + "(" + countObjects + ")");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_my_attention),
                name)) {
            int countObjects = CreateNoticeActivity.selectedReceivers.getPersonList(14).size();
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_my_attention));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_my_attention) + "(" + countObjects + ")");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_attention_my),
                name)) {
            int countObjects = CreateNoticeActivity.selectedReceivers.getPersonList(15).size();
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_attention_my));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_attention_my) + "(" + countObjects + ")");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                name)) {
            // Counts exactly like the plain group branch; only the label resource differs.
            if (CreateNoticeActivity.selectedReceivers.list_group.isEmpty() && CreateNoticeActivity.selectedReceivers.getPersonList(6).isEmpty()) {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup_gl));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup_gl) + "("
                        + (CreateNoticeActivity.selectedReceivers.list_group.size() + CreateNoticeActivity.selectedReceivers.getPersonList(6).size())
                        + ")");
            }
        } else if (StringUtils3.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_myclass_gl),
                name)) {

            // Same count as the plain class branch, shown with the _gl label.
            int countObjects = (CreateNoticeActivity.selectedReceivers.list_clazz.size() + CreateNoticeActivity.selectedReceivers.getPersonList(7).size());
            if (countObjects == 0) {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_myclass_gl));
            } else {
                textView.setText(getStringRes(R.string.pcenter_message_SendWeChat_myclass_gl) + "（" + countObjects + "）");
            }
        }
    }

    /**
     * Exposes headerLayout2, which this class never fills, so callers can add their own views to
     * it.
     */
    public LinearLayout getLlheader2() {
        return headerLayout2;
    }

    public OnHeaderClickListener getOnHeaderClickListener() {
        return headerClickListener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.headerClickListener = onHeaderClickListener;
    }

    /**
     * Redraws each entry's count from its category name.
     */
    public void refreshCounts() {
        if (headerLayout1 != null) {
            for (int i = 0; i < headerLayout1.getChildCount(); i++) {
                // Each child is taken to be the item root inflated by setData and is cast to
                // ViewGroup to find its label.
                ViewGroup item = (ViewGroup) headerLayout1.getChildAt(i);
                if (item != null) {
                    TextView textView = (TextView) item.findViewById(R.id.tvName);
                    if (textView != null) {
                        Object tag = item.getTag();
                        // Without a String tag, the current label text is used instead, and it
                        // only matches a category while it still shows no count.
                        String text = tag instanceof String ? (String) tag : textView.getText().toString();
                        if (!StringUtils3.isEmpty(text)) {
                            // The original category name is kept in the entry's tag, so labels
                            // already showing a count are matched and refreshed too.
                            updateHeaderText(text, textView);
                        }
                    }
                }
            }
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(String name);
    }
}
