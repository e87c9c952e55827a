/*
 * Loads one notice once the host activity exists, shows it, and keeps the in-memory copy in step
 * with the user's praise so the caller can take it back as a result. onAttach keeps the activity,
 * onCreateView binds the views and click handlers, and onActivityCreated reads the id and starts
 * NoticeLoader. The loader's onPostExecute fills the notice field; from then on showNotice,
 * praise, the click handlers and getResultIntent all read that same object. A praise request
 * changes the object only after the server reports success, then redraws the whole body through
 * showNotice.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;

import org.json.JSONObject;

/**
 * 通知正文: loads the notice given by the argument "noticeId" (the server marks it read for this
 * user), shows it, and lets the user praise it, see who praised it and, as its sender, who has read
 * it. Once the notice is loaded the fragment has a result: the notice as it is now, for the list
 * that opened it.
 */
public class NoticeBodyFragment extends Fragment {

    /**
     * Kept from onAttach; the URLs, intents, image views and toasts all need it as their Context.
     */
    private Activity activity;
    /**
     * Read in onActivityCreated before the first request, so getNoticeUrl is only valid from then
     * on; 0 when no arguments were given.
     */
    private int noticeId;
    /**
     * Null until NoticeLoader succeeds; hasResult depends on that, and praise changes this object
     * in place.
     */
    private NoticeInfo notice;
    /**
     * True while a praise request is out, so further taps are ignored until its answer arrives.
     */
    private boolean praising;

    private View loadingView;
    private TextView emptyView;
    private View bodyView;
    private GroupAvatar avatar;
    private TextView nameText;
    private TextView timeText;
    private TextView receiversText;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout imagesLayout;
    private TextView readCountText;
    private TextView praiseText;
    private TextView praiseCountText;
    private TextView replyCountText;

    /**
     * The bundle should carry "noticeId" as an int; if the key is missing, the id becomes 0.
     */
    public static NoticeBodyFragment newInstance(Bundle args) {
        NoticeBodyFragment fragment = new NoticeBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** True once the notice has been loaded: its read state, and perhaps its praise, changed. */
    public boolean hasResult() {
        return notice != null;
    }

    /** The notice as shown now, under "notice". */
    public Intent getResultIntent() {
        Intent data = new Intent();
        data.putExtra("notice", notice);
        return data;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_body, container, false);
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        loadingView = view.findViewById(R.id.viewLoading);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        bodyView = view.findViewById(R.id.svNoticeBody);
        avatar = (GroupAvatar) view.findViewById(R.id.iv_icon);
        nameText = (TextView) view.findViewById(R.id.tvName);
        timeText = (TextView) view.findViewById(R.id.tvTime);
        receiversText = (TextView) view.findViewById(R.id.tvReceivers);
        titleText = (TextView) view.findViewById(R.id.tvNoticeTitle);
        contentText = (TextView) view.findViewById(R.id.tvContent);
        imagesLayout = (LinearLayout) view.findViewById(R.id.llImages);
        readCountText = (TextView) view.findViewById(R.id.tvReadCount);
        praiseText = (TextView) view.findViewById(R.id.tvPraise);
        praiseCountText = (TextView) view.findViewById(R.id.tvPraiseCount);
        replyCountText = (TextView) view.findViewById(R.id.tvReplyCount);

        // The readers screen gets the whole notice parcel, not just its id.
        readCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NoticeReadersActivity.class);
                intent.putExtra("notice", notice);
                startActivity(intent);
            }
        });
        praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise();
            }
        });
        praiseCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no praise yet, the tap does nothing; otherwise the list screen gets the id
                // and the count it should expect.
                if (notice.getPraise_count() > 0) {
                    Intent intent = new Intent(activity, NoticePraiseUserActivity.class);
                    intent.putExtra("noticeId", notice.getId());
                    intent.putExtra("praiseCount", notice.getPraise_count());
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInt gives 0 when the key is absent.
        noticeId = getArguments() != null ? getArguments().getInt("noticeId") : 0;
        // Shown before the request starts and hidden in the loader's onPostExecute, whether the
        // load succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
        new NoticeLoader().execute(getNoticeUrl("get"));
    }

    /**
     * Example: action "get" with noticeId 42 gives the server base + "/apis/notice/get?uid=" + the
     * encoded uid + "&noticeId=42".
     */
    private String getNoticeUrl(String action) {
        return ApiUrls.getServer() + "/apis/notice/" + action + "?uid=" + NetworkUtils2.encode(ApiUrls.getUid(activity))
                + "&noticeId=" + noticeId;
    }

    /**
     * Runs again after each successful praise, so every field it touches is set from scratch
     * instead of added to.
     */
    private void showNotice() {
        bodyView.setVisibility(View.VISIBLE);
        avatar.setImage(notice.getLogo());
        nameText.setText(notice.getCreaterName());
        timeText.setText(TimeFormatUtils.formatTime(notice.getInsertTime(), activity));
        String receivers = notice.getToNameStr();
        // Only the visibility depends on the receivers text; it is set either way.
        receiversText.setVisibility(TextUtils.isEmpty(receivers) ? View.GONE : View.VISIBLE);
        receiversText.setText("发给: " + receivers);
        titleText.setVisibility(TextUtils.isEmpty(notice.getTitle()) ? View.GONE : View.VISIBLE);
        titleText.setText(notice.getTitle());
        contentText.setText(notice.getContent());

        // Without this clearing, each redraw after a praise would add the images a second time.
        imagesLayout.removeAllViews();
        if (notice.getImgs() != null) {
            for (TopicImage image : notice.getImgs()) {
                ImageView imageView = new ImageView(activity);
                // With width match_parent and height wrap_content, this lets the view's height
                // follow the image's aspect ratio.
                imageView.setAdjustViewBounds(true);
                imagesLayout.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageLoader2.getInstance().displayImage(image.getImgUrl(), imageView, null);
            }
        }

        // Who has read it is shown to the sender only; status -1 has no total of receivers.
        if (notice.getSend_sign() == 1) {
            readCountText.setVisibility(View.VISIBLE);
            // Example: count_read 3 and count_all 10 give the read label followed by "3/10"; with
            // status -1 the label is followed by "3" alone.
            readCountText.setText(notice.getStatus() == -1
                    ? getString(R.string.pcenter_contents_Read) + notice.getCount_read()
                    : getString(R.string.pcenter_contents_Read) + notice.getCount_read() + "/" + notice.getCount_all());
        } else {
            readCountText.setVisibility(View.GONE);
        }
        // The label names the action a tap will do: withdrawing when isPraise is 1, praising
        // otherwise.
        praiseText.setText(notice.getIsPraise() == 1 ? "取消赞" : "赞");
        praiseCountText.setText(notice.getPraise_count() + "人觉得很赞");
        replyCountText.setText("回复 " + notice.getReply_count());
    }

    /** Praises the notice, or takes the praise back when the user has praised it already. */
    private void praise() {
        if (notice == null || praising) {
            return;
        }
        praising = true;
        // The target state: 1 to praise, 0 to withdraw. It is sent as the praise parameter and
        // applied locally only when the server agrees.
        final int praise = notice.getIsPraise() == 1 ? 0 : 1;
        new AsyncLoader() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    JSONObject jsonObj = new JSONObject(NetworkUtils2.getContent((String) params[0]));
                    // Gives Boolean.TRUE on success or the server's errorMsg (optString yields ""
                    // when it is absent); an exception gives null.
                    return jsonObj.optInt("result") == 1 ? Boolean.TRUE : jsonObj.optString("errorMsg");
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Cleared before the isAdded check, so the flag never stays set after an answer.
                praising = false;
                if (!isAdded()) {
                    return;
                }
                if (Boolean.TRUE.equals(result)) {
                    notice.setIsPraise(praise);
                    // Example: 5 praises and praise 1 give 6; withdrawing from 5 gives 4. The
                    // count is adjusted locally instead of reloading the notice.
                    notice.setPraise_count(notice.getPraise_count() + (praise == 1 ? 1 : -1));
                    showNotice();
                } else {
                    // A null result (exception) or an empty message falls back to the generic
                    // failure text.
                    ToastUtils.show(activity, result instanceof String && !TextUtils.isEmpty((String) result)
                            ? (String) result : "操作失败");
                }
            }
        }.execute(getNoticeUrl("praise") + "&praise=" + praise);
    }

    /**
     * Fetches the notice in the background. It returns the parsed NoticeInfo, or null with
     * errorMessage holding the server's reason when there is one.
     */
    private class NoticeLoader extends AsyncLoader {
        private String errorMessage;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                JSONObject jsonObj = new JSONObject(NetworkUtils2.getContent((String) params[0]));
                if (jsonObj.optInt("result") == 1) {
                    // The "data" object is turned back into a string for Gson. If it is absent,
                    // optJSONObject gives null, and the exception that follows is caught and
                    // yields null.
                    return GsonHelper.getGson().fromJson(jsonObj.optJSONObject("data").toString(), NoticeInfo.class);
                }
                errorMessage = jsonObj.optString("errorMsg");
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Once detached, the views are left alone and the notice field stays null.
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (result == null) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(!TextUtils.isEmpty(errorMessage) ? errorMessage : "获取通知失败");
                return;
            }
            notice = (NoticeInfo) result;
            // Marked read locally so the result handed back to the list carries the read state.
            notice.setIsread(1);
            showNotice();
        }
    }
}
