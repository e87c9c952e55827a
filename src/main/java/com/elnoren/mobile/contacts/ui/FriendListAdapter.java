/*
 * Fills reusable FriendItemView rows with one contact each, choosing what a row shows from flags
 * set through the setters before binding and from the list type and current user id the base
 * adapter supplies. getItemView resets the row's attention controls, then picks one of three
 * modes: checkbox selection, a normal row whose button reflects the friend relation, or an action
 * row with a move button. In the normal mode bindActionButton draws the add or added button, and
 * getItemView then skips its own attention listeners so they do not replace that button's
 * listeners. Every click is passed on to actionListener, and nothing happens while it is null.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.mobile.util.TimeFormatUtil;

import java.util.ArrayList;

public class FriendListAdapter extends BaseContactAdapter {

    /**
     * When true, rows show a checkbox instead of the relation or action controls, and showActions
     * has no effect.
     */
    protected boolean selectable = false;
    /**
     * Second source of checked uids, searched by isPersonChecked only after the persons list of
     * the base adapter has no match.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    private boolean showActions = false;
    /**
     * The default 3 keeps the time label hidden, because only styles 0 and 1 show it.
     */
    private int layoutStyle = 3;

    public FriendListAdapter(Context context) {
        super(context);
    }
    public FriendListAdapter(Context context,int layoutStyle) {
        super(context);
        this.layoutStyle = layoutStyle;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear when rows are
     * next bound; null makes every type-1 lookup false.
     */
    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    @Override
    protected View getItemView(final ContactPersonInfo person, View convertView) {
        // A recycled view is reused only if it is a FriendItemView, because the cast below needs
        // that type; any other view is dropped and a new row is inflated.
        if (convertView == null || !(convertView instanceof FriendItemView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item, null);
        }

        FriendItemView itemView = (FriendItemView) convertView;
        itemView.bindPersonInfo(person, true);

        // An empty description leaves unitView with whatever bindPersonInfo or an earlier use of
        // the view put there.
        if (!TextUtils.isEmpty(person.getShowDesc())) {
            itemView.unitView.setText(person.getShowDesc());
        }
        // The time label is only visible in layout styles 0 and 1.
        if (layoutStyle == 0 || layoutStyle == 1) {
            itemView.timeView.setVisibility(View.VISIBLE);
        } else {
            itemView.timeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty("" + person.getInsertTime())) {
            // A positive insert time takes priority, and otherwise the attention time is shown;
            // for example an insert time of 0 and an attention time of 0 give an empty label.
            if (person.getInsertTime() > 0) {
                itemView.timeView.setText(person.getInsertTime() == 0 ? "" : TimeFormatUtil.formatDateTime(person.getInsertTime()));
            } else {
                itemView.timeView.setText(person.getAttentionTime() == 0 ? "" : TimeFormatUtil.formatDateTime(person.getAttentionTime()));
            }
        }
        // Recycled rows may still show attention controls from a previous person, so both are
        // hidden first and each mode below turns them back on as it needs.
        itemView.attentionView.setVisibility(View.GONE);
        itemView.attentionLayout.setVisibility(View.GONE);
        boolean actionBound = false;

        //选择模式
        if (selectable) {
            itemView.selectCheckBox.setVisibility(View.VISIBLE);
            // The persons list is searched before selectedPersons, so a uid present in both gets
            // the first checked drawable.
            if (isPersonChecked(person.getUid(), 0)) {
                itemView.selectCheckBox.setChecked(true);
                itemView.selectCheckBox.setButtonDrawable(R.drawable.group_member_checked);
            } else if (isPersonChecked(person.getUid(), 1)) {
                itemView.selectCheckBox.setChecked(true);
                itemView.selectCheckBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else {
                itemView.selectCheckBox.setChecked(false);
                itemView.selectCheckBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        } else {
            //正常模式
            itemView.selectCheckBox.setVisibility(View.GONE);
            // List types CODE_1 and CODE_3 show an arrow and a count in place of the relation
            // button; a negative count clears the text but leaves the view's visibility as it was.
            if (listType == Constants.CODE_1 || listType == Constants.CODE_3) {
                itemView.arrowView.setVisibility(View.VISIBLE);
                if (person.getResCount() < 0) {
                    itemView.countView.setText("");
                } else {
                    itemView.countView.setVisibility(View.VISIBLE);
                    itemView.countView.setText("" + person.getResCount());
                }
            } else if (!currentUid.equals(person.getUid())) {
                itemView.attentionView.setVisibility(View.VISIBLE);
                itemView.attentionLayout.setVisibility(View.VISIBLE);

                int relation = 0;
                // The helper is looked up by puid, while the fallback asks contactManager by uid.
                if (relationHelper != null) {
                    relation = relationHelper.getStateByPuid(person.getPuid());
                } else {
                    // attention status 1 maps to relation 2, status 2 to relation 3
                    final int attentionStatus = contactManager.getAttentionState(person.getUid());
                    relation = (attentionStatus == 1) ? 2 : (attentionStatus == 2 ? 3 : 0);
                }

                // This sets click listeners on attentionView and attentionLayout, and the
                // attention listeners further down are then skipped for this row.
                bindActionButton(itemView, person, relation);
                actionBound = true;
            } else {
                itemView.attentionView.setVisibility(View.GONE);
                itemView.attentionLayout.setVisibility(View.GONE);
            }
        }
        // Action mode overrides the normal-mode layout: the count and arrow are hidden again even
        // for CODE_1 and CODE_3 rows, and the move button is shown.
        if (showActions && !selectable) {
            itemView.attentionView.setVisibility(View.VISIBLE);
            itemView.attentionLayout.setVisibility(View.VISIBLE);
            itemView.countView.setVisibility(View.GONE);
            itemView.arrowView.setVisibility(View.GONE);
            contactManager.getPersonGroup(String.valueOf(person.getGid()));
            itemView.showMoveButton();
        }

        // Assigned only when bindActionButton did not run for this row: a click reports an
        // attention action, with true only when the attention status is 0.
        if (!actionBound) {
        itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onAttentionAction(person, contactManager.getAttentionState(person.getUid()) == 0);
                }
            }
        });

        itemView.attentionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onAttentionAction(person, contactManager.getAttentionState(person.getUid()) == 0);
                }
            }
        });
        }

        // The delete, remove-attention and move listeners below are set on every row whatever the
        // mode, and unlike the attention buttons they are not guarded by the fast-click check.
        itemView.attentionDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (actionListener != null) {
                    // Always reports false, which the attention buttons above send only when the
                    // attention status is not 0.
                    actionListener.onAttentionAction(person, false);
                }
            }
        });

        itemView.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (actionListener != null) {
                    actionListener.onFriendAction(person, false);
                }
            }
        });

        itemView.moveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (actionListener != null) {
                    actionListener.onMoveClick(person);
                }
            }
        });

        // The icon listener is set only for CODE_1 and CODE_3, so clicking the icon in other list
        // types does not call onIconClick.
        if (listType == Constants.CODE_1 || listType == Constants.CODE_3) {
            itemView.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onIconClick(person);
                    }
                }
            });
        }

        // Rows in list type CODE_6 ignore taps on the icon.
        if (listType == Constants.CODE_6) {
            itemView.iconView.setClickable(false);
        }


        return convertView;
    }

    /**
     * Type 0 searches the persons list of the base adapter and any other type searches
     * selectedPersons, each by matching uid in a linear scan; an empty uid or a null list gives
     * false. For example, uid "a" with persons holding "a" is true for type 0 even if
     * selectedPersons is empty.
     */
    protected boolean isPersonChecked(String uid, int type) {
        if (type == 0) {
            if (TextUtils.isEmpty(uid) || this.persons == null) {
                return false;
            }
            for (ContactPersonInfo p : this.persons) {
                if (uid.equals(p.getUid())) {
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(uid) || this.selectedPersons == null) {
                return false;
            }
            for (ContactPersonInfo p : this.selectedPersons) {
                if (uid.equals(p.getUid())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Relations 2 and 3 draw a gray added button whose clicks report onFriendAction with false;
     * any other relation draws a blue add button that reports true. Both views get the same
     * listener, so the button and its surrounding layout act alike.
     */
    protected void bindActionButton(final FriendItemView itemView, final ContactPersonInfo person, final int relation) {
        if (relation == 2 || relation == 3) {
            // Relation 2 and relation 3 show different label strings but share the gray style and
            // the same click behaviour.
            if (relation == 2) {
                itemView.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                itemView.attentionView.setText(R.string.persioninfo_added_friend);
            }

            itemView.attentionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onFriendAction(person, false);
                    }
                }
            });
            itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onFriendAction(person, false);
                    }
                }
            });
            itemView.attentionView.setBackgroundResource(R.drawable.gray_btn_border_5);
            itemView.attentionView.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            itemView.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            itemView.attentionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onFriendAction(person, true);
                    }
                }
            });
            itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onFriendAction(person, true);
                    }
                }
            });
            itemView.attentionView.setBackgroundResource(R.drawable.blue_btn_border_5);
            itemView.attentionView.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }

        // Relation 1 can come only from relationHelper, because the fallback mapping in
        // getItemView yields just 0, 2 or 3; it shows attentionMeView unless the layout style is
        // 0.
        if (relation == 1) {
            if (layoutStyle == 0) {
                itemView.attentionMeView.setVisibility(View.GONE);
            } else {
                itemView.attentionMeView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hidden for every other relation, so a recycled row never keeps the marker from a
            // previous person.
            itemView.attentionMeView.setVisibility(View.GONE);
        }
    }
}
