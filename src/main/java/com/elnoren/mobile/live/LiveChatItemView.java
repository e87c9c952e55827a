/*
 * Shows one live chat message row: an optional time tag, then the sender, a separator and the
 * message text with smileys. setMessage first shows the sender uid, then asks PersonInfoLoader for
 * the contact. When the name arrives, it swaps in the display name as a clickable span that opens
 * LoginInfoActivity for that person. boundMessage records the row's current message, so a late
 * result for an earlier message is ignored.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.PersonInfoLoader;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

public class LiveChatItemView extends LinearLayout {
    private Context context;

    private View rootView;
    private TextView timeView;
    private TextView wordView;
    private CXIMMessage boundMessage;

    public LiveChatItemView(Context context) {
        super(context);
        initView(context);
    }

    public LiveChatItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveChatItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_live_cxim_view, this);
        timeView = (TextView) rootView.findViewById(R.id.live_cxim_time);
        wordView = (TextView) rootView.findViewById(R.id.live_cxim_word);
    }

    public void setTimeTag(LiveMessageState msg) {
        boolean marked = msg.isMarked();
        if (marked) {
            timeView.setVisibility(VISIBLE);
            // The tag shows only for marked states, formatted from the message timestamp together
            // with isLocked.
            timeView.setText(TimeFormatUtils.formatTime(msg.getMessage().getMessageTimestamp(), msg.isLocked()));
        } else {
            timeView.setVisibility(GONE);
        }
    }

    public void setMessage(LiveMessageState msg){
        final CXIMMessage message = msg.getMessage();
        boundMessage = message;
        // A null or non-chat message returns before touching wordView, so the row keeps whatever
        // text it showed before.
        if(message == null){
            return;
        }
        if(message.getMessageType() != CXIMDefines.CXMessagetype.MT_Chat){
            return;
        }
        CXIMMessageBody[] msgBody = message.getMessageBodys();
        if(msgBody == null){
            wordView.setText("");
            return;
        }

        // Only the first body is used, and it is cast to a text body; the shown code makes no
        // check that the array is non-empty or holds text.
        final CXIMTextMessageBody textBody = (CXIMTextMessageBody) msgBody[0];
        Spannable span = SmileUtils.getSmiledText(context, textBody.getTextContent());

        //设置名字
        Spannable name = Spannable.Factory.getInstance().newSpannable(message.getSendUid());
        // The placeholder name is the raw sender uid in the same colour the loaded name uses
        // later.
        name.setSpan(new ForegroundColorSpan(0xFF80B2F0), 0, message.getSendUid().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable dunhao = Spannable.Factory.getInstance().newSpannable("：");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(name).append(dunhao).append(span);
        wordView.setText(ssb);

        //获取联系人信息
        PersonInfoLoader.getInstance(context).loadPerson(message.getSendUid(), new PersonInfoLoader.PersonInfoCallback() {
            @Override
            public void onPersonLoaded(final ContactPersonInfo personInfo) {
                // The row may have been rebound to another message meanwhile.
                if(boundMessage != message){
                    return;
                }
                String cn = personInfo.getName();
                // An empty contact name keeps the uid placeholder already shown.
                if(TextUtils.isEmpty(cn)){
                    return;
                }
                Spannable span = SmileUtils.getSmiledText(context, textBody.getTextContent());
                //设置名字，并且监听点击动作
                Spannable name = Spannable.Factory.getInstance().newSpannable(cn);
                name.setSpan(new ForegroundColorSpan(0xFF80B2F0), 0, cn.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.setSpan(new UserNameSpan(personInfo), 0, cn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Spannable dunhao = Spannable.Factory.getInstance().newSpannable("：");
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // A transparent highlight stops the name from flashing a selection colour when
                // tapped.
                wordView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                ssb.append(name).append(dunhao).append(span);
                wordView.setText(ssb);
                // LinkMovementMethod is what delivers taps to the UserNameSpan; without it the
                // span does not respond.
                wordView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

    }


    /**
     * Opens the person's info screen with puid, uid and showUnit extras.
     */
    private class UserNameSpan extends ClickableSpan {
        private ContactPersonInfo personInfo;

        public UserNameSpan(ContactPersonInfo personInfo) {
            this.personInfo = personInfo;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, LoginInfoActivity.class);
            intent.putExtra("puid", personInfo.getPuid());
            intent.putExtra("uid", personInfo.getUid());
            int showUinit = TextUtils.equals("source", "zhuanti") ? 1 : 0;
            intent.putExtra("showUnit", showUinit);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link drawing without calling super, so the name keeps a fixed
            // colour and gets no link underline.
            ds.setColor(0xFF80B2F0);
        }
    }
}
