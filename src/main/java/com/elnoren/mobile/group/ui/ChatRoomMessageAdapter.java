/*
 * Renders chat-room messages in a list, one text row per message. getView reuses rows through a
 * view holder. It shows the time only on the first row, or when a message is at least five minutes
 * after the one before it. It then hands the message to the holder's bind. bind first writes
 * "sender uid：text" with emoji, then asks PersonInfoLoader for the sender. When that answer comes
 * back, it rebuilds the line with the sender's name as a tappable span that opens a profile
 * screen, unless the row has since been reused for another message.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ChatRoomMessageAdapter extends BaseAdapter {

    private Context context;
    private List<CXIMMessage> messages;

    public ChatRoomMessageAdapter(Context context, List<CXIMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Only swaps the list reference; the list view learns of the change only when the caller calls
     * notifyDataSetChanged.
     */
    public void setMessages(List<CXIMMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view then asks for no rows at all.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when messages are inserted ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A row is inflated only when there is none to recycle; the holder kept as its tag spares
        // later findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chatroom_text, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        holder.timeView.setText(TimeFormatUtils.format(messages.get(position).getMessageTimestamp(), false));
        // Each row is compared only with the row before it. With messages at 10:00:00, 10:03:00
        // and 10:06:00, the gaps are 180000 ms and 180000 ms, both under 300000, so only the first
        // row shows its time.
        if (position >= 1) {
            //大于五分钟，显示时间
            boolean isInFiveMin = DateUtils2.isWithinFiveMinutes(messages.get(position).getMessageTimestamp(), messages.get(position - 1).getMessageTimestamp());
            holder.timeView.setVisibility(isInFiveMin ? View.GONE : View.VISIBLE);
        } else {
            //第一条消息永远显示时间
            holder.timeView.setVisibility(View.VISIBLE);
        }
        CXIMMessage item = (CXIMMessage) getItem(position);
        if (item != null) {
            holder.bind(item);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the first body's type, or 0 when a message has no bodies; ListView needs
        // each value to lie in 0..getViewTypeCount()-1.
        if (messages.get(position).getMessageBodys() != null && messages.get(position).getMessageBodys().length > 0) {
            return messages.get(position).getMessageBodys()[0].GetMessageBodyType();
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Both types inflate the same layout, so this count only splits the recycling pools.
        return 2;
    }

    //定义消息类对象
    private class MessageViewHolder {
        TextView timeView;
        TextView contentView;

        public MessageViewHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            contentView = (TextView) itemView.findViewById(R.id.item_tv_content);
        }

        public void bind(CXIMMessage imMessage) {
            // The message is kept as the tag so the asynchronous name callback can tell whether
            // this row still shows it.
            contentView.setTag(imMessage);
            if (imMessage.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
                CXIMMessageBody[] messageBodys = imMessage.getMessageBodys();
                if (messageBodys != null) {
                    // Assumes the first body is a text body; any other body type makes this cast
                    // throw ClassCastException.
                    CXIMTextMessageBody textBody = (CXIMTextMessageBody) messageBodys[0];
                    //普通消息
                    Spannable span = SmileUtils.getSmiledText(context, textBody.getTextContent());
                    // Until the name loads, the prefix is the raw sender uid with a full-width
                    // colon, in the same colour as the final name.
                    Spannable spanableName = Spannable.Factory.getInstance().newSpannable(imMessage.getSendUid() + "：");
                    spanableName.setSpan(new ForegroundColorSpan(-8342800), 0, (imMessage.getSendUid() + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    spannableString.append(spanableName).append(span);
                    contentView.setText(spannableString);
                    //尝试获取发送人姓名并绑定
                    PersonInfoLoader.getInstance(context).loadPerson(imMessage.getSendUid(), new PersonInfoLoader.PersonInfoCallback() {
                        @Override
                        public void onPersonLoaded(ContactPersonInfo info) {
                            // Compares references: any other message now bound to this row makes
                            // the result stale, so it is dropped.
                            if (contentView.getTag() != imMessage) {
                                return;
                            }
                            String name = info.getName();
                            // An empty or missing name falls back to the uid, so the prefix is
                            // never just the colon.
                            if (TextUtils.isEmpty(name)) {
                                name = imMessage.getSendUid();
                            }
                            Spannable span = SmileUtils.getSmiledText(context, textBody.getTextContent());
                            Spannable spanableName = Spannable.Factory.getInstance().newSpannable(name + "：");
                            spanableName.setSpan(new ForegroundColorSpan(-8342800), 0, (name + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The colour covers the name and the colon, but the click span covers
                            // the name only: for a name "Li", colour spans 0..3 and click spans
                            // 0..2.
                            spanableName.setSpan(new UserInfoSpan(info), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SpannableStringBuilder spannableString = new SpannableStringBuilder();
                            // A transparent highlight keeps a tap on the name from flashing a
                            // background.
                            contentView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                            spannableString.append(spanableName).append(span);
                            contentView.setText(spannableString);
                            // Without LinkMovementMethod the TextView would not pass taps to
                            // ClickableSpan.onClick.
                            contentView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    });
                } else {
                    contentView.setText("");
                }
            }
        }
    }

    /**
     * Clickable name span that opens LoginInfoActivity for the loaded contact, passing its puid
     * and uid as extras.
     */
    private class UserInfoSpan extends ClickableSpan {
        private ContactPersonInfo person;

        public UserInfoSpan(ContactPersonInfo person) {
            this.person = person;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, LoginInfoActivity.class);
            intent.putExtra("puid", person.getPuid());
            intent.putExtra("uid", person.getUid());
            // The two literals differ, so TextUtils.equals returns false and showUnit is always 0.
            intent.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the link takes only this colour and gets no underline.
            ds.setColor(-8342800);
        }
    }

    public static class DateUtils2 {

        //时间单位转换
        public static final int SECONDS_PER_DAY = 60 * 60 * 24;
        /**
         * 86400 * 1000L gives 86,400,000; the L suffix makes the product a long.
         */
        public static final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000L;


        /**
         * Times a full day or more apart are rejected at once; the difference, despite the
         * variable's name, is in milliseconds. Closer pairs are then compared by local day index.
         */
        public static boolean isSameLocalDay(long time1, long time2) {
            long deltaSeconds = time1 - time2;
            boolean isInNearInT = deltaSeconds < MILLIS_PER_DAY && deltaSeconds > -MILLIS_PER_DAY;
            return isInNearInT && (getLocalDayIndex(time1) == getLocalDayIndex(time2));
        }

        /**
         * 相对于1970-01-01(00:00:00 GMT)的天数
         */
        private static long getLocalDayIndex(long timeMillis) {
            // Adds the zone offset in force at that instant, so daylight saving is counted. In
            // UTC+8, 72,000,000 ms (20:00 UTC on day 0) plus 28,800,000 gives 100,800,000, and
            // dividing by 86,400,000 gives local day 1.
            return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) / MILLIS_PER_DAY;
        }

        public static String formatDate(long timeMillis) {
            // A new formatter is built on each call, using the default time zone and locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(timeMillis);
        }

        /**
         * 判断是否是五分钟以内的消息
         */
        public static boolean isWithinFiveMinutes(long newTime, long oldTime) {
            // Only checks that newTime - oldTime is under 300,000 ms, so a newer message stamped
            // earlier than its predecessor also counts as within five minutes.
            return newTime - oldTime < 5 * 60 * 1000;
        }
    }
}
