/*
 * Shows one stored mail in full and lets the user star, delete, reply, forward, step through
 * neighbouring mails and work with its attachments. The message UID, folder, list position and id
 * list come from the EmailSession singleton. LoadEmailTask reads the stored row in the background;
 * when that row is only an envelope or needs its attachments, EmailDataService refetches it from
 * the server before showEmail renders it as plain text or as HTML in the RichEditor. Star, read
 * and delete work runs on ThreadUtils.executeSingle and reports back to the UI thread through
 * EmailActionHandler, which updates the icons, stores failed server operations with FailedQueueDao
 * and broadcasts refresh intents. The fields email, emailId, currentIndex and emailIds are shared
 * by all these paths, so each navigation step sets emailId before loadSingleEmail replaces email.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.FailedQueueDao;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.service.EmailDataService;
import com.elnoren.email.service.ImapMailService;
import com.elnoren.email.utils.AsyncTaskBase;
import com.elnoren.email.utils.AttachmentDialog;
import com.elnoren.email.utils.ChooseDialog;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.DebouncedClickListener;
import com.elnoren.email.utils.DialogUtils;
import com.gartetor.util.DisplayUtils;
import com.elnoren.email.utils.EmailSession;
import com.elnoren.email.utils.FileShareUtils;
import com.elnoren.email.utils.FileSizeUtils;
import com.elnoren.email.utils.FileUtils2;
import com.elnoren.email.utils.ImageLoader2;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.ActionDialog;
import com.elnoren.email.view.MailPopupMenu;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.mail.Flags;
import javax.mail.internet.InternetAddress;

import jp.wasabeef.richeditor.RichEditor;

public class EmailDetailActivity extends SwipeToolbarActivity implements View.OnClickListener {
    private static final String TAG = "EmailDetailActivity";
    /**
     * Selected index taken from the session. The value 0 hides the star button, gives the relay
     * button the draft edit icon, and makes that button open the editor with editType 1 and close
     * this screen.
     */
    private int mailType;
    /**
     * Position of emailId inside emailIds. The arrow buttons move it and deleteEmail removes the
     * entry at it, so it has to point at the mail on screen for delete and the next-mail step to
     * pick the right neighbour.
     */
    private int currentIndex;
    /**
     * UIDs, as strings, of the mails the user can step through; each one is parsed with
     * Long.valueOf before a database lookup.
     */
    private ArrayList<String> emailIds;
    private RichEditor contentEditor;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    /**
     * Mail on screen. bindEmail, showEmail and the server fetch callbacks replace it, and the
     * star, delete and attachment code read it.
     */
    private Email email;
    /**
     * UID of the mail on screen, kept as a string. markStar and unmarkStar use it to choose
     * between UID calls and message-number calls, and broadcasts and results carry it.
     */
    private String emailId;
    /**
     * Folder used for every database lookup, server call and broadcast; readIntentData may swap
     * it, as explained there.
     */
    private String folderName;
    private ImageView cancelButton;
    private ChooseDialog addressDialog;
    private ImageView deleteButton;
    private TextView titleView;
    private ImageView relayButton;
    private ImageView arrowUpButton;
    private ImageView arrowDownButton;
    /**
     * Runs on the UI thread. Background threads send their results here, and the zoom and scroll
     * runnables are posted to it and cancelled on it.
     */
    private EmailActionHandler messageHandler;

    /**
     * Handler codes for a failed star or unstar. They must not equal 0 or 1, which the handler
     * reads as star and unstar success.
     */
    private static final int MSG_STAR_FAILED = 100;
    private static final int MSG_UNSTAR_FAILED = 101;

    private AttachmentDialog attachDialog;
    private ActionDialog confirmDialog;
    private MailDao emailDao;
    private ImapMailService mailService;

    /**
     * Kept as fields so the touch listener and onDestroy post and remove the very same instances.
     */
    private ScrollToContentRunnable contentScrollTask;
    private ScrollToContentRetryRunnable contentScrollRetryTask;
    private ZoomOutRunnable zoomOutTask;

    /**
     * Tells receivers of this action what happened to a mail, keyed by emailId and folderName. The
     * handlers therefore broadcast before moving to another mail, while emailId still names the
     * one the action concerns.
     */
    private void broadcastRefresh(String action) {
        Intent refreshIntent = new Intent("action_detail_refrsh_list");
        refreshIntent.putExtra("refreshType", action);
        refreshIntent.putExtra("messageUid", emailId);
        refreshIntent.putExtra("folderName", folderName); // UIDs are numbered per folder
        sendBroadcast(refreshIntent);
    }

    /**
     * Receives taps on mail addresses inside the HTML body. It holds the activity only weakly, so
     * the editor's listener does not keep the activity reachable.
     */
    private static class MailClickListener implements RichEditor.onMailClickListener {
        WeakReference<EmailDetailActivity> activityRef;

        private MailClickListener(EmailDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMailClick(String email) {
            EmailDetailActivity activity = activityRef.get();
            // Taps that arrive while the screen is closing are dropped.
            if (activity.isFinishing()) return;
            if (!TextUtils.isEmpty(email)) {
                activity.showAddressDialog(email);
            }
        }
    }

    /**
     * Scrolls the outer ScrollView to the last pinch spread minus 150 dp, then fixes the editor to
     * a screen-sized box. With a 600 px spread and a density of 2, 150 dp is 300 px, so the target
     * is y = 300.
     */
    private static class ScrollToContentRunnable implements Runnable {
        private WeakReference<EmailDetailActivity> activityRef;

        private ScrollToContentRunnable(EmailDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            EmailDetailActivity activity = activityRef.get();
            activity.scrollView.smoothScrollTo(0, (int) (activity.scrollTargetY) - DisplayUtils.dp2px(activity, 150));
            activity.fitContentToScreen();
        }
    }

    /**
     * Does the same scroll and resize as ScrollToContentRunnable. The touch listener posts this
     * instance while zoomingIn is set, so each direction can be cancelled on its own.
     */
    private static class ScrollToContentRetryRunnable implements Runnable {
        private WeakReference<EmailDetailActivity> activityRef;

        private ScrollToContentRetryRunnable(EmailDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            EmailDetailActivity activity = activityRef.get();
            activity.scrollView.smoothScrollTo(0, (int) (activity.scrollTargetY) - DisplayUtils.dp2px(activity, 150));
            activity.fitContentToScreen();
        }
    }

    // Zooms the HTML content out step by step (up to four times) so wide layouts fit the screen
    private static class ZoomOutRunnable implements Runnable {
        private WeakReference<EmailDetailActivity> activityRef;

        private ZoomOutRunnable(EmailDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            EmailDetailActivity activity = activityRef.get();
            // When the screen is closing, the loop stops without touching the editor.
            if (activity.isFinishing()) {
                activity.messageHandler.removeCallbacks(this);
                return;
            }
            // zoomCount rises only when a step was possible. If the editor cannot zoom out any
            // further, the task keeps reposting until a touch or onDestroy removes it from the
            // handler.
            if (activity.contentEditor.canZoomOut()) {
                activity.contentEditor.zoomOut();
                activity.zoomCount++;
            }
            // The task reposts itself every 10 ms. After the fourth counted step, the count is
            // reset and the pending repost is removed, which ends the loop.
            activity.messageHandler.postDelayed(this, 10L);
            if (activity.zoomCount >= 4) {
                activity.zoomCount = 0;
                activity.messageHandler.removeCallbacks(this);
            }
        }
    }

    /**
     * Whether the header shows full details: the sender address, the full To and Cc lists and the
     * attachment zone. The tv_show click toggles it, and bindEmail reapplies it for each mail.
     */
    private boolean detailsExpanded = false;
    private MailPopupMenu popupMenu;
    private LinearLayout attachGroup;
    private LinearLayout attachZone;
    private RelativeLayout ccZone;
    private TextView sentTimeView;
    private TextView fromNickView;
    private TextView fromAddressView;
    private TextView showDetailView;
    private TextView toNickView;
    private TextView ccNickView;
    private TextView subjectView;
    private TextView contentTextView;
    private LinearLayout toLayout;
    private LinearLayout ccLayout;
    private TextView fileNumView;
    private ImageView starIcon;
    private ImageView starFlag;
    private ImageView shareIcon;
    /**
     * Copy of the list last given to showAttachments. Row tags are indices into this copy, and
     * those indices count the in-text (cid) entries that get no row.
     */
    private ArrayList<Attachment> attachments;
    /**
     * Number of attachments that are not in-text pictures, as set by countAttachments.
     */
    private int attachmentCount;
    private ImageView editIcon;
    /**
     * Zoom-out steps taken by ZoomOutRunnable in the current run; it goes back to 0 after four.
     */
    private int zoomCount;
    /**
     * Distance in pixels between the two fingers at the previous pinch event.
     */
    private double lastPinchDistance;
    /**
     * Pinch spread in pixels, used as the scroll target by both scroll runnables.
     */
    private double scrollTargetY;

    /**
     * Reads the stored row for emailId and folderName off the UI thread, then hands it to
     * loadSingleEmail on the result callback.
     */
    private static class LoadEmailTask extends AsyncTaskBase {
        private WeakReference<EmailDetailActivity> activityRef;

        private LoadEmailTask(EmailDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void onEmailLoaded(Email aEmail) {
            if (activityRef != null) {
                EmailDetailActivity activity = activityRef.get();
                if (activity.isFinishing()) return;
                // If there is no row, or the row has message number 0, the screen keeps showing
                // the session's mail as bound by initData.
                if (aEmail == null || aEmail.getMessageNum() == 0) {
                    return;
                }
                activity.email = aEmail;
                activity.loadSingleEmail(activity.email);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onResult(Object mail) {
            onEmailLoaded((Email) mail);
        }

        protected Email loadEmailInBackground(Void... params) {
            if (activityRef != null) {
                EmailDetailActivity activity = activityRef.get();

                if (activity.isFinishing()) return null;
                try {
                    // emailId must be a decimal UID. A parse or database error is logged and null
                    // is returned, which onEmailLoaded ignores.
                    return activity.emailDao.getEmailByUid(Long.valueOf(activity.emailId), activity.folderName);
                } catch (Exception e) {
                    LogUtils2.error(TAG, Log.getStackTraceString(e));
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadEmailInBackground((Void[]) params);
        }
    }

    /**
     * Dispatches background results by msg.what on the UI thread. Every message first hides the
     * loading dialog.
     */
    private static class EmailActionHandler extends Handler {
        WeakReference<EmailDetailActivity> activityRef;

        EmailActionHandler(EmailDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EmailDetailActivity activity = activityRef.get();
            activity.hideLoading();

            // Codes 1 and 0 are the success notices from markStar and unmarkStar. The database was
            // already updated there, so this only refreshes the in-memory flag, the icons and the
            // receivers.
            if (msg.what == 1) {
                activity.email.setStar(true);
                activity.starIcon.setImageResource(R.mipmap.star_blue_icon);
                activity.starFlag.setVisibility(View.VISIBLE);
                activity.broadcastRefresh("action_refrsh_marked");
            } else if (msg.what == 0) {
                activity.email.setStar(false);
                activity.starIcon.setImageResource(R.mipmap.email_star_icon);
                activity.starFlag.setVisibility(View.GONE);
                activity.broadcastRefresh("action_refrsh_unmarked");
            } else if (msg.what == AppConfig.MSG_DELETE_SUCCESS) {
                activity.broadcastRefresh("action_refrsh_deleted");
                activity.moveToNextEmail();
            } else if (msg.what == AppConfig.MSG_DELETE_FAILED) {
                FailedQueueInfo failedInfo = (FailedQueueInfo) msg.obj;
                FailedQueueDao failedDao = new FailedQueueDao(activity);
                failedDao.insertFailedQueue(failedInfo, activity.folderName);
                activity.broadcastRefresh("action_refrsh_deleted");
                activity.moveToNextEmail();
            } else if (msg.what == AppConfig.MSG_REFRESH_ATTACHMENTS) {
                // msg.obj is the list saved by downloadAttachments. The saved paths are put into
                // the HTML before the rows are drawn.
                ArrayList<Attachment> list = (ArrayList<Attachment>) msg.obj;
                if (CollectionUtils.isEmpty(list)) {
                    activity.attachGroup.setVisibility(View.GONE);
                } else {
                    activity.countAttachments(); // the files, without the pictures shown in the text
                    activity.fileNumView.setText(String.valueOf(activity.attachmentCount));
                    if (activity.detailsExpanded) {
                        activity.attachZone.setVisibility(View.VISIBLE);
                    } else {
                        activity.attachZone.setVisibility(View.GONE);
                    }
                    activity.loadHtmlWithImages();
                    activity.attachGroup.setVisibility(View.VISIBLE);
                    activity.showAttachments(list);
                }
                activity.showContent();
            } else if (msg.what == AppConfig.MSG_MARK_READ) {
                // arg1 0 comes with a FailedQueueInfo to store. arg1 1 is the success notice, sent
                // before the server call.
                if (msg.arg1 == 0) {
                    FailedQueueInfo failedInfo = (FailedQueueInfo) msg.obj;
                    FailedQueueDao failedDao = new FailedQueueDao(activity);
                    failedDao.insertFailedQueue(failedInfo, activity.folderName);
                }
                activity.broadcastRefresh("action_refrsh_read");
            } else if (msg.what == MSG_STAR_FAILED) {
                activity.email.setStar(true);
                activity.starIcon.setImageResource(R.mipmap.star_blue_icon);
                activity.starFlag.setVisibility(View.VISIBLE);
                activity.broadcastRefresh("action_refrsh_marked");
                FailedQueueInfo failedInfo = (FailedQueueInfo) msg.obj;
                FailedQueueDao failedDao = new FailedQueueDao(activity);
                failedDao.insertFailedQueue(failedInfo, activity.folderName);
            } else if (msg.what == MSG_UNSTAR_FAILED) {
                activity.email.setStar(false);
                activity.starIcon.setImageResource(R.mipmap.email_star_icon);
                activity.starFlag.setVisibility(View.GONE);
                activity.broadcastRefresh("action_refrsh_unmarked");
                FailedQueueInfo failedInfo = (FailedQueueInfo) msg.obj;
                FailedQueueDao failedDao = new FailedQueueDao(activity);
                failedDao.insertFailedQueue(failedInfo, activity.folderName);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        readIntentData();
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_detail;
    }

    @Override
    protected void initData() {
        // Shows the session mail's header at once; LoadEmailTask later replaces it with the stored
        // row.
        bindEmail(email);
        new LoadEmailTask(this).execute(new Void[0]);
    }

    /**
     * Copies the list state from the EmailSession singleton: the UID comes from getBody, the
     * folder from getSubject, the position from getPosition and the id list from getRecipients.
     */
    private void readIntentData() {
        EmailSession emailSession = EmailSession.getInstance();
        mailType = emailSession.getSelectedIndex();
        emailId = emailSession.getBody();
        folderName = emailSession.getSubject();
        currentIndex = emailSession.getPosition();
        emailIds = emailSession.getRecipients();
        email = emailSession.getEmail();
        // When the folder equals the name stored under sp_star_folder_name, the name under
        // sp_inbox_folder_name is used instead for all lookups and server calls.
        if (!StringUtils2.isEmpty(folderName) && folderName.equals(spConfig.getString("sp_star_folder_name"))) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        }
    }

    @Override
    public void initView() {
        // The handler and runnables are created before any listener that posts them is attached.
        messageHandler = new EmailActionHandler(this);
        contentScrollTask = new ScrollToContentRunnable(this);
        contentScrollRetryTask = new ScrollToContentRetryRunnable(this);
        zoomOutTask = new ZoomOutRunnable(this);
        mailService = ImapMailService.create(this);
        editIcon = (ImageView) findViewById(R.id.iv_edit_email);
        arrowDownButton = (ImageView) findViewById(R.id.arrow_down);
        arrowUpButton = (ImageView) findViewById(R.id.arrow_up);
        toNickView = (TextView) findViewById(R.id.tv_to_nick);
        ccNickView = (TextView) findViewById(R.id.tv_cc_nick);
        toLayout = (LinearLayout) findViewById(R.id.toLayout);
        ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
        fromAddressView = (TextView) findViewById(R.id.tv_addr);
        subjectView = (TextView) findViewById(R.id.tv_mailsubject);
        contentTextView = (TextView) findViewById(R.id.tv_mailcontent);
        contentEditor = (RichEditor) findViewById(R.id.wv_mailcontent);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        relayButton = (ImageView) findViewById(R.id.btn_relay);
        starIcon = ((ImageView) findViewById(R.id.iv_xing));
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        ccZone = (RelativeLayout) findViewById(R.id.rl_cc_address_zone);
        sentTimeView = (TextView) findViewById(R.id.tv_e_time);
        showDetailView = (TextView) findViewById(R.id.tv_show);
        fromNickView = (TextView) findViewById(R.id.tv_from_nick);
        attachGroup = (LinearLayout) findViewById(R.id.attachGroup);
        attachZone = (LinearLayout) findViewById(R.id.fujian_zone);
        fileNumView = (TextView) findViewById(R.id.file_num);
        shareIcon = (ImageView) findViewById(R.id.iv_email_share);
        starFlag = (ImageView) findViewById(R.id.iv_star_flag);
        scrollView = (ScrollView) findViewById(R.id.sv_detail);
        titleView = (TextView) findViewById(R.id.tv_email_detail_title);
        contentLayout = (LinearLayout) findViewById(R.id.ll_main_content);
        progressBar = (ProgressBar) findViewById(R.id.email_detail_loading);
        emailDao = new MailDao(this);


        // mailType 0 gets no star button, and the relay button shows the draft edit icon.
        if (mailType == 0) {
            starIcon.setVisibility(View.GONE);
            relayButton.setImageResource(R.mipmap.email_draft_edit);
        } else {
            starIcon.setVisibility(View.VISIBLE);
            relayButton.setImageResource(R.mipmap.email_reply);
        }

        deleteButton.setOnClickListener(this);
        showDetailView.setOnClickListener(this);
        relayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        arrowDownButton.setOnClickListener(this);
        arrowUpButton.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        attachZone.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // Touches on the HTML body drive the pinch and scroll handling in touchListener.
        contentEditor.setOnTouchListener(touchListener);

        starIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View clickedView) {
                // Reads the in-memory flag, which markStar and unmarkStar set before any server
                // call.
                if ((email.isStar())) {
                    unmarkStar();
                } else {
                    markStar();
                }
            }
        });
    }

    /**
     * Shows a stored mail. If the row is only an envelope, or its attachments must be downloaded,
     * the page is hidden behind the progress bar while EmailDataService reloads the mail from the
     * server.
     */
    private void loadSingleEmail(final Email email) {
        try {
            bindEmail(email);
            if (email.isEnvelope() || email.isDownLoadAttach()) {
                progressBar.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                EmailDataService dataService = new EmailDataService(this, folderName, emailId);
                dataService.load(new EmailDataService.LoadCallback() {
                    @Override
                    public void onSuccess(Email curEmail) {
                        if (curEmail != null) {
                            // the fetched mail is built without the stored row's id and star, which star and delete use
                            curEmail.setMailID(email.getMailID());
                            curEmail.setStar(email.isStar());
                            bindEmail(curEmail); // the stored envelope has no files and no Cc
                            showContent();
                            showEmail(curEmail);
                        }
                    }

                    @Override
                    public void onError() {
                        // On failure the stored header stays and the page is revealed without
                        // calling showEmail.
                        showContent();
                    }
                });
            } else {
                showEmail(email);
            }
        } catch (Exception e) {
            showContent();
            LogUtils2.error("receive_msg", "get singleMail err== " + Log.getStackTraceString(e));
        }
    }

    /**
     * Swaps the progress bar for the page; it is called at the end of each load path.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes email the shown mail and writes its header. The Cc zone starts hidden on each call,
     * and only a valid first Cc address shows it again.
     */
    private void bindEmail(Email email) {
        this.email = email;
        subjectView.setText(TextUtils.isEmpty(this.email.getSubject()) ? ResourceUtils.getString5(this, R.string.email_no_subject) : this.email.getSubject());
        if (this.email.getFrom() != null && this.email.getFrom().getAddress() != null) {
            fromAddressView.setText(this.email.getFrom().getAddress());
        }
        String nickName;

        if (this.email.getFrom() != null) {
            nickName = this.email.getFrom().getPersonal();
            if (TextUtils.isEmpty(nickName)) {
                if (this.email.getFrom().getAddress().contains("@")) {
                    nickName = this.email.getFrom().getAddress().substring(0, this.email.getFrom().getAddress().indexOf("@"));
                } else {
                    nickName = this.email.getFrom().getAddress();
                }
            }
            fromNickView.setText(nickName);
        } else {
            fromNickView.setText(ResourceUtils.getString5(this, R.string.email_unknown));
        }

        InternetAddress[] toAddresses = this.email.getTo();
        InternetAddress[] ccAddresses = this.email.getCc();
        ccZone.setVisibility(View.GONE);
        // The To list and short nick are filled only when the first To address is valid. The Cc
        // zone is considered only when there is at least one To address.
        if (toAddresses != null && toAddresses.length > 0) {
            if (StringUtils2.isValidAddress(toAddresses[0])) {
                fillAddressLayout(toLayout, toAddresses);
                String personal = toAddresses[0].getPersonal();
                String address = toAddresses[0].getAddress();
                if (TextUtils.isEmpty(personal) && !TextUtils.isEmpty(address)) {
                    personal = address.substring(0, address.indexOf("@"));
                }
                toNickView.setText(personal);
            }
            if (ccAddresses != null && ccAddresses.length > 0 && StringUtils2.isValidAddress(ccAddresses[0])) {
                ccZone.setVisibility(View.VISIBLE);
                fillAddressLayout(ccLayout, ccAddresses);
                String personal = ccAddresses[0].getPersonal();
                String address = ccAddresses[0].getAddress();
                if (TextUtils.isEmpty(personal) && !TextUtils.isEmpty(address)) {
                    personal = address.substring(0, address.indexOf("@"));
                }
                ccNickView.setText(personal);
            }
        } else {
            // With no recipients, a single row reading unknown replaces the To list.
            toLayout.removeAllViews();
            final View addressItem = LayoutInflater.from(this).inflate(R.layout.item_email_address, null, false);
            TextView nickView = (TextView) addressItem.findViewById(R.id.tv_nick);
            toNickView.setText(ResourceUtils.getString5(this, R.string.email_unknown));
            nickView.setText(ResourceUtils.getString5(this, R.string.email_unknown));
            toLayout.addView(addressItem);
        }

        SimpleDateFormat format = new SimpleDateFormat(AppConfig.DATE_FORMAT, Locale.CHINA);
        String dateStr = format.format(this.email.getSentdate());
        sentTimeView.setText(dateStr);

        // The count runs before the zone is shown, so fileNumView gets the number of non-picture
        // attachments.
        countAttachments();

        // The zone shows only when details are expanded and the mail has attachments, which
        // matches the tv_show toggle.
        if (detailsExpanded && !CollectionUtils.isEmpty(this.email.getAttachmentList())) {
            fileNumView.setText(String.valueOf(attachmentCount));
            attachZone.setVisibility(View.VISIBLE);
        } else {
            attachZone.setVisibility(View.GONE);
        }

        showDetailView.setText(ResourceUtils.getString5(this, detailsExpanded ? R.string.email_hide : R.string.email_show_detail));
        fromAddressView.setVisibility(detailsExpanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts the attachments whose isCid is false; three parts with one in-text picture give 2.
     */
    private void countAttachments() {
        attachmentCount = 0;
        if (!CollectionUtils.isEmpty(email.getAttachmentList())) {
            for (int i = 0; i < email.getAttachmentList().size(); ++i) {
                if (!email.getAttachmentList().get(i).isCid()) {
                    attachmentCount++;
                }
            }
        }
    }

    /**
     * Renders the body and finishes the load. A mail that is not HTML and contains neither < nor >
     * goes into the TextView. Anything else goes into the RichEditor as HTML, with in-text
     * pictures fetched or substituted first.
     */
    private void showEmail(Email receivedEmail) {
        this.email = receivedEmail;
        if (!this.email.isHtml() && !this.email.getContent().contains("<") && !this.email.getContent().contains(">")) {
            showContent();
            contentEditor.setVisibility(View.GONE);
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(email.getContent());
        } else {
            contentTextView.setVisibility(View.GONE);
            contentEditor.setVisibility(View.VISIBLE);
            contentEditor.setTextColor(Color.BLACK);
            contentEditor.setInputEnabled(false);
            contentEditor.getSettings().setJavaScriptEnabled(false); // the received mail's HTML runs no script; links, pictures and zoom need none
            contentEditor.setShowDetail(true);
            contentEditor.setOnMailClickListener(new MailClickListener(this));

            // A body that references cid pictures needs local files. If every attachment has a
            // path, the paths are substituted now; otherwise the whole mail is fetched and its
            // attachments saved first.
            if (hasCidImages()) {
                if (allAttachmentsDownloaded()) {
                    showContent(); // the pictures are kept on the phone: nothing is fetched
                    loadHtmlWithImages();
                } else {
                    fetchEmailWithProgress(new EmailDataService.LoadCallback() {
                        @Override
                        public void onSuccess(Email downloadedEmail) {
                            downloadedEmail.setMailID(email.getMailID()); // fetched, like the first load, without the stored row's id and star
                            downloadedEmail.setStar(email.isStar());
                            email = downloadedEmail;
                            // this.email is replaced before saving because localFileName reads
                            // this.email for the message id and the part list.
                            downloadAttachments(downloadedEmail);
                        }

                        @Override
                        public void onError() {
                            LogUtils2.error(TAG, "download cid img failed.");
                            showContent();
                            // Falls back to the HTML without pictures.
                            loadHtmlContent();
                        }
                    });
                }
            } else {
                showContent();
                loadHtmlContent();
            }
        }

        // Rows, count and layout are refreshed on every path, even while pictures are still
        // downloading; the MSG_REFRESH_ATTACHMENTS handler redraws them later.
        showAttachments(this.email.getAttachmentList());
        countAttachments();
        wrapContentHeight();
        if (email.isStar()) {
            starFlag.setVisibility(View.VISIBLE);
            starIcon.setImageResource(R.mipmap.star_blue_icon);
        } else {
            starIcon.setImageResource(R.mipmap.email_star_icon);
            starFlag.setVisibility(View.GONE);
        }

        // markAsRead does nothing offline or for a mail already seen.
        markAsRead(email);
        String refreshAction = "action_update_single_email";
        broadcastRefresh(refreshAction);
        // performClick runs the title click handler, which scrolls the page back to the top 100 ms
        // later.
        titleView.performClick();
        // A fetched HTML mail containing a table or a style block starts the four-step zoom-out.
        if (email.isHtml() && (!email.isEnvelope() && (email.getContent().contains("<table") || email.getContent().contains("<style>")))) {
            messageHandler.postDelayed(zoomOutTask, 10L);
        }
    }

    // Replaces the cid references in the HTML with the local file paths of the attachments
    private void loadHtmlWithImages() {
        // Nothing is substituted once the screen is closing.
        if (isFinishing()) return;
        if (!CollectionUtils.isEmpty(email.getAttachmentList())) {
            for (int i = 0; i < email.getAttachmentList().size(); i++) {
                Attachment attachment = email.getAttachmentList().get(i);
                // Attachments without a cid are matched by cid: followed by the file name.
                if (TextUtils.isEmpty(attachment.getCid())) {
                    attachment.setCid("cid:" + email.getAttachmentList().get(i).getFileName());
                }
                // The content is rewritten in place. Once a cid has been replaced by a path the
                // contains check fails, so calling this again leaves that picture unchanged.
                if (!TextUtils.isEmpty(attachment.getCid()) && email.getContent().contains(attachment.getCid())) {
                    email.setContent(contentEditor.replaceLocalPathByImgCid(email.getContent(), attachment.getCid(), attachment.getFilePath()));
                }
            }
        }
        loadHtmlContent();
    }

    /**
     * Delegates to the editor's check for cid picture references in the body.
     */
    private boolean hasCidImages() {
        return contentEditor.isCidImgAndReplace(email.getContent());
    }

    /**
     * Returns true only when the list has at least one non-null entry and every non-null entry has
     * a file path. An empty list or a list holding only null gives false.
     */
    private boolean allAttachmentsDownloaded() {
        if (CollectionUtils.isEmpty(email.getAttachmentList())) return false;
        boolean allDownloaded = false;
        for (Attachment attachment : email.getAttachmentList()) {
            if (attachment == null) continue;
            if (TextUtils.isEmpty(attachment.getFilePath())) return false;
            else allDownloaded = true;
        }
        return allDownloaded;
    }

    private void loadHtmlContent() {
        // Loads the current content as UTF-8 HTML with no base URL and no history URL.
        contentEditor.loadDataWithBaseURL(null, email.getContent(), "text/html", "utf-8", null);
    }

    /**
     * Rebuilds the container with one row per address: the display name, or the part before @,
     * followed by the full address. A null or empty array leaves the container as it was.
     */
    private void fillAddressLayout(LinearLayout container, InternetAddress[] addresses) {
        if (addresses != null && addresses.length > 0) {
            container.removeAllViews();
            for (InternetAddress address : addresses) {
                final View addressItem = LayoutInflater.from(this).inflate(R.layout.item_email_address, null);
                TextView nickView = (TextView) addressItem.findViewById(R.id.tv_nick);
                TextView emailView = (TextView) addressItem.findViewById(R.id.tv_address);
                String nickName = address.getPersonal();
                String emailAddress = address.getAddress();
                if (TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(emailAddress)) {
                    nickName = emailAddress.contains("@") ? emailAddress.substring(0, emailAddress.indexOf("@")) : emailAddress;
                }
                nickView.setText(nickName);
                emailView.setText(address.getAddress());
                container.addView(addressItem);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one row per attachment with its name, size and type icon, and keeps a copy of the
     * list for clicks. Rows for in-text (cid) attachments are built but not added, so the row tags
     * remain indices into the full list.
     */
    private void showAttachments(ArrayList<Attachment> attachmentList) {
        attachGroup.removeAllViews();
        if (!CollectionUtils.isEmpty(attachmentList)) {
            attachments = new ArrayList<>();
            attachments.addAll(attachmentList);
            for (int i = 0; i < attachmentList.size(); ++i) {
                View curView = LayoutInflater.from(this).inflate(R.layout.item_email_attachment, null);
                ImageView iconView = (ImageView) curView.findViewById(R.id.email_file_img_icon);
                ImageView dividerView = (ImageView) curView.findViewById(R.id.iv_divider);
                TextView nameView = (TextView) curView.findViewById(R.id.attachment_name);
                TextView sizeView = (TextView) curView.findViewById(R.id.attachment_size);
                Attachment attachment = attachmentList.get(i);
                String fileName = attachment.getFileName();
                nameView.setText(fileName);
                // If a file was already saved under this mail and part name, the row shows its
                // real size; otherwise it shows the size text from the mail.
                String localPath = FileUtils2.getLocalPath(localFileName(fileName, i));
                if (!TextUtils.isEmpty(localPath)) {
                    iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    sizeView.setText(Attachment.convertStorage(FileSizeUtils.getFileSize(localPath)));
                } else {
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    sizeView.setText(attachment.getAttachSize());
                }
                String type = fileName.toLowerCase(Locale.US); // the icon follows the extension in any case (SCAN.PDF)
                if (type.endsWith(".jpg") || type.endsWith(".png") || type.endsWith(".jpeg")) {
                    iconView.setImageResource(R.mipmap.email_attach_pic);
                } else if (type.endsWith(".gif")) {
                    iconView.setImageResource(R.mipmap.email_attach_pic);
                } else if (type.endsWith(".doc") || type.endsWith(".docx")) {
                    iconView.setImageResource(R.mipmap.email_word_img);
                } else if (type.endsWith(".zip") || type.endsWith(".rar")) {
                    iconView.setImageResource(R.mipmap.email_rar_img);
                } else if (type.endsWith(".pdf")) {
                    iconView.setImageResource(R.mipmap.email_pdf_img);
                } else if (type.endsWith(".xlsx") || type.endsWith(".xls")) {
                    iconView.setImageResource(R.mipmap.email_attach_excel_icon);
                } else if (type.endsWith(".txt")) {
                    iconView.setImageResource(R.mipmap.email_attach_txt_icon);
                } else {
                    iconView.setImageResource(R.mipmap.email_attach_pic);
                }
                curView.setTag(i);
                curView.setOnClickListener(attachmentClickListener);
                // Only the last list entry's row shows the divider.
                if (i == attachmentList.size() - 1) {
                    dividerView.setVisibility(View.VISIBLE);
                }
                if (!attachment.isCid()) {
                    attachGroup.addView(curView);
                }
            }
            attachGroup.setVisibility(View.VISIBLE);
        } else {
            attachGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the action sheet for the tapped row's attachment, using the row tag as its index in
     * attachments.
     */
    private View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CollectionUtils.isEmpty(attachments)) return;
            int index = (Integer) v.getTag();
            Attachment attachment = attachments.get(index);
            showAttachmentMenu(attachment, index);
        }
    };

    /**
     * Refreshes the row whose tag equals index after a download. Image files get a thumbnail
     * loaded from filePath, other types get the icon for their extension, and the name and size
     * come from the saved file.
     */
    private void updateAttachmentItem(int index, String filePath) {
        for (int i = 0; i < attachGroup.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(attachGroup.getChildAt(i).getTag())) { // the part's index; pictures in the text have no row
                View child = attachGroup.getChildAt(i);
                ImageView iconView = (ImageView) child.findViewById(R.id.email_file_img_icon);
                TextView nameView = (TextView) child.findViewById(R.id.attachment_name);
                TextView sizeView = (TextView) child.findViewById(R.id.attachment_size);
                String fileName = FileUtils2.getFileName(filePath);
                String type = fileName.toLowerCase(Locale.US);
                if (!TextUtils.isEmpty(filePath)) {
                    iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                if (type.endsWith(".jpg") || type.endsWith(".png") || type.endsWith(".jpeg")) {
                    ImageLoader2.loadImage(this, iconView, filePath);
                } else if (type.endsWith(".gif")) {
                    ImageLoader2.loadImage(this, iconView, filePath);
                } else if (type.endsWith(".doc") || type.endsWith(".docx")) {
                    iconView.setImageResource(R.mipmap.email_word_img);
                } else if (type.endsWith(".zip") || type.endsWith(".rar")) {
                    iconView.setImageResource(R.mipmap.email_rar_img);
                } else if (type.endsWith(".pdf")) {
                    iconView.setImageResource(R.mipmap.email_pdf_img);
                } else if (type.endsWith(".xlsx") || type.endsWith(".xls")) {
                    iconView.setImageResource(R.mipmap.email_attach_excel_icon);
                } else if (type.endsWith(".txt")) {
                    iconView.setImageResource(R.mipmap.email_attach_txt_icon);
                } else {
                    iconView.setImageResource(R.mipmap.email_attach_pic);
                }
                nameView.setText(fileName);
                sizeView.setText(Attachment.convertStorage(FileSizeUtils.getFileSize(filePath)));
                // Re-adding the row at the same position keeps the row order.
                attachGroup.removeViewAt(i);
                attachGroup.addView(child, i);
                return;
            }
        }
    }

    /**
     * Stores the attachment in the database under msgUid. It ignores a null attachment, which is
     * what createAttachment returns for an empty name or path.
     */
    private void saveAttachment(String msgUid, Attachment attachment) {
        if (attachment == null || TextUtils.isEmpty(msgUid)) return;
        new MailDao(this).saveAttachment(msgUid, attachment);
    }

    /**
     * On the single background thread, saves each attachment stream of mail to a local file and
     * records the path on the attachment and in the database. It then sends
     * MSG_REFRESH_ATTACHMENTS with the saved list.
     */
    private void downloadAttachments(final Email mail) {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Attachment> savedAttachments = new ArrayList<Attachment>();
                    ArrayList<Attachment> attachmentList = mail.getAttachmentList();

                    for (int i = 0; i < attachmentList.size(); i++) {
                        Attachment attachment = attachmentList.get(i);
                        String attachmentFile = attachment.getFileName();
                        // The file name comes from localFileName, which reads this.email, so
                        // showEmail sets email to mail before calling this method.
                        String filePath = FileUtils2.saveToFile(localFileName(attachmentFile, i), attachment.getInputStream());
                        // Only attachments with a file name get their path recorded, listed and
                        // stored.
                        if (!StringUtils2.isEmpty(attachmentFile)) {
                            attachment.setFilePath(filePath);
                            savedAttachments.add(attachment);
                            saveAttachment(mail.getMessageId(), attachment);
                        }
                    }
                    Message message = new Message();
                    message.what = AppConfig.MSG_REFRESH_ATTACHMENTS;
                    message.obj = savedAttachments;
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    LogUtils2.error(TAG, Log.getStackTraceString(e));
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                            loadHtmlContent();
                        }
                    });
                }
            }
        });
    }

    /**
     * Action sheet for one attachment: open it, share it, or attach it to a new mail. Each action
     * uses the local file when localFileName finds one. Otherwise the whole mail is fetched behind
     * the loading dialog and the stream at index is saved on the background thread. Back on the UI
     * thread the row is updated, the path is stored, the dialog is hidden and the action runs.
     */
    private void showAttachmentMenu(final Attachment attachment, final int index) {
        attachDialog = (AttachmentDialog) DialogUtils.showBottomMenuDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachDialog.dismiss();
                if (v.getId() == R.id.tv_open_file) {
                    String localPath = FileUtils2.getLocalPath(localFileName(attachment.getFileName(), index));
                    if (!TextUtils.isEmpty(localPath)) {
                        // Opening passes the local path to CurrentUidCache.saveCredentials.
                        CurrentUidCache.getInstance().saveCredentials(EmailDetailActivity.this, localPath);
                    } else {
                        fetchEmailWithLoading(new EmailDataService.LoadCallback() {
                            @Override
                            public void onSuccess(final Email mail) {
                                if (mail != null) {
                                    ThreadUtils.executeSingle(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CollectionUtils.isEmpty(mail.getAttachmentsInputStreamsList())) {
                                                return;
                                            }
                                            // index, the attachment's position in the full list,
                                            // also picks the stream to save.
                                            final String savedFilePath = FileUtils2.saveToFile(localFileName(attachment.getFileName(), index), mail.getAttachmentsInputStreamsList().get(index));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateAttachmentItem(index, savedFilePath);
                                                    saveAttachment(mail.getMessageId(), createAttachment(attachment.getFileName(), savedFilePath));
                                                    hideLoading();
                                                    CurrentUidCache.getInstance().saveCredentials(EmailDetailActivity.this, savedFilePath);
                                                }
                                            });

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                            }
                        });

                    }
                } else if (v.getId() == R.id.tv_share_file) {
                    String localPath = FileUtils2.getLocalPath(localFileName(attachment.getFileName(), index));
                    if (!TextUtils.isEmpty(localPath)) {
                        FileShareUtils.shareFile(EmailDetailActivity.this, localPath);
                    } else {
                        fetchEmailWithLoading(new EmailDataService.LoadCallback() {
                            @Override
                            public void onSuccess(final Email mail) {
                                if (mail != null) {
                                    ThreadUtils.executeSingle(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CollectionUtils.isEmpty(mail.getAttachmentsInputStreamsList())) {
                                                return;
                                            }
                                            final String savedFilePath = FileUtils2.saveToFile(localFileName(attachment.getFileName(), index), mail.getAttachmentsInputStreamsList().get(index));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateAttachmentItem(index, savedFilePath);
                                                    saveAttachment(mail.getMessageId(), createAttachment(attachment.getFileName(), savedFilePath));
                                                    hideLoading();
                                                    FileShareUtils.shareFile(EmailDetailActivity.this, savedFilePath);
                                                }
                                            });

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                            }
                        });
                    }
                } else if (v.getId() == R.id.tv_write_with_file) {
                    final String localPath = FileUtils2.getLocalPath(localFileName(attachment.getFileName(), index));
                    if (!TextUtils.isEmpty(localPath)) {
                        // Starts a new mail with this file attached.
                        editWithAttachment(localPath);
                    } else {
                        fetchEmailWithLoading(new EmailDataService.LoadCallback() {
                            @Override
                            public void onSuccess(final Email mail) {
                                if (mail != null) {
                                    ThreadUtils.executeSingle(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CollectionUtils.isEmpty(mail.getAttachmentsInputStreamsList())) {
                                                return;
                                            }
                                            final String savedFilePath = FileUtils2.saveToFile(localFileName(attachment.getFileName(), index), mail.getAttachmentsInputStreamsList().get(index));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateAttachmentItem(index, savedFilePath);
                                                    saveAttachment(mail.getMessageId(), createAttachment(attachment.getFileName(), savedFilePath));
                                                    hideLoading();
                                                    editWithAttachment(savedFilePath);
                                                }
                                            });

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                            }
                        });
                    }
                } else if (v.getId() == R.id.tv_cancel) {
                    attachDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the local file name for an attachment with FileUtils2, from the current mail's
     * message id and the part name at index. An empty file name is returned unchanged.
     */
    private String localFileName(String fileName, int index) {
        if (TextUtils.isEmpty(fileName)) return fileName;
        return FileUtils2.mailFileName(email == null ? null : email.getMessageId(),
                FileUtils2.partFileName(email == null ? null : email.getAttachmentList(), index, fileName));
    }

    /**
     * Opens the editor for a new mail (editType 2) with the given local file attached.
     */
    private void editWithAttachment(String localPath) {
        Intent editIntent = new Intent(EmailDetailActivity.this, EditEmailActivity.class);
        editIntent.putExtra("attach_file_path", localPath);
        editIntent.putExtra("editType", 2);
        startActivity(editIntent);
    }

    /**
     * Builds the record for saveAttachment. It returns null when the name or path is empty, and
     * saveAttachment skips null.
     */
    private Attachment createAttachment(String fileName, String filePath) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setFileName(fileName);
        attachment.setFilePath(filePath);
        return attachment;
    }

    /**
     * When offline, nothing happens and the callback is not called, so no loading dialog is
     * opened.
     */
    private void fetchEmailWithLoading(EmailDataService.LoadCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            showLoading(R.string.xlistview_header_hint_loading);
            EmailDataService dataService = new EmailDataService(this, folderName, emailId);
            dataService.load(callback);
        }
    }

    /**
     * Unlike fetchEmailWithLoading, being offline goes straight to onError, so the caller can
     * still render the body without pictures.
     */
    private void fetchEmailWithProgress(EmailDataService.LoadCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            EmailDataService dataService = new EmailDataService(this, folderName, emailId);
            dataService.load(callback);
        } else {
            callback.onError();
        }
    }

    /**
     * Marks an unseen mail as read. It updates the database first (updateMailFolder with 1), then
     * notifies the handler, then sets SEEN on the server by UID, or by message number when the
     * mail has no UID.
     */
    public void markAsRead(final Email email) {
        if (!NetworkUtils2.isNetworkAvailable(this)) return;
        if (email != null) {
            if (!email.isSeen()) {
                ThreadUtils.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            emailDao.updateMailFolder(email, 1);
                            Message msg = messageHandler.obtainMessage(AppConfig.MSG_MARK_READ);
                            // The arg1 1 success notice goes out before the server call, so a
                            // server failure sends a second MSG_MARK_READ with arg1 0.
                            msg.arg1 = 1;
                            msg.sendToTarget();
                            if (TextUtils.isEmpty(email.getMsgUID())) {
                                mailService.setMessageFlag(folderName, email.getMessageNum(), Flags.Flag.SEEN);
                            } else {
                                mailService.setMessageFlagByUid(folderName, Long.valueOf(email.getMsgUID()), Flags.Flag.SEEN);
                            }
                        } catch (Exception e) {
                            LogUtils2.error(TAG, Log.getStackTraceString(e));
                            // The failure is queued as a READ operation for folderName with type
                            // 1.
                            FailedQueueInfo failedInfo = buildFailedInfo(email, FailedOptionType.READ.getType());
                            failedInfo.setOptParam1(folderName);
                            failedInfo.setType(1);
                            failedInfo.setFailTime(System.currentTimeMillis());
                            Message msg = messageHandler.obtainMessage(AppConfig.MSG_MARK_READ);
                            msg.arg1 = 0;
                            msg.obj = failedInfo;
                            msg.sendToTarget();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_delete) {
            showDeleteDialog();
        } else if (viewId == R.id.tv_show) {
            // The toggle switches between the short nicks and the full view: sender address, full
            // To and Cc lists and, when there are attachments, the attachment zone.
            detailsExpanded = !detailsExpanded;
            showDetailView.setText(ResourceUtils.getString5(this, detailsExpanded ? R.string.email_hide : R.string.email_show_detail));
            boolean hasAttachments = false;
            if (detailsExpanded && !CollectionUtils.isEmpty(email.getAttachmentList())) {
                fileNumView.setText(String.valueOf(attachmentCount));
                attachZone.setVisibility(View.VISIBLE);
                hasAttachments = true;
            } else {
                attachZone.setVisibility(View.GONE);
            }
            // The second check uses getAttachments when getAttachmentList gave nothing.
            if (!hasAttachments) {
                if (detailsExpanded && !CollectionUtils.isEmpty(email.getAttachments())) {
                    fileNumView.setText(String.valueOf(attachmentCount));
                    attachZone.setVisibility(View.VISIBLE);
                } else {
                    attachZone.setVisibility(View.GONE);
                }
            }
            fromAddressView.setVisibility(detailsExpanded ? View.VISIBLE : View.GONE);
            if (detailsExpanded) {
                toNickView.setVisibility(View.GONE);
                toLayout.setVisibility(View.VISIBLE);
                ccNickView.setVisibility(View.GONE);
                ccLayout.setVisibility(View.VISIBLE);
            } else {
                toNickView.setVisibility(View.VISIBLE);
                toLayout.setVisibility(View.GONE);
                ccNickView.setVisibility(View.VISIBLE);
                ccLayout.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.btn_relay) {
            // For mailType 0 the mail opens in the editor (editType 1) and this screen closes;
            // otherwise a forward/reply menu is shown.
            if (mailType == 0) {
                Intent editIntent = new Intent(EmailDetailActivity.this, EditEmailActivity.class);
                editIntent.putExtra("editType", 1);
                editIntent.putExtra("emailId", emailId);
                editIntent.putExtra("emailType", folderName);
                startActivity(editIntent);
                finish();
            } else {
                popupMenu = new MailPopupMenu(this, popupClickListener,
                        ResourceUtils.getString5(this, R.string.email_forward), ResourceUtils.getString5(this, R.string.email_reply));
                popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (viewId == R.id.btn_cancel) {
            onBackPressed();
        } else if (viewId == R.id.arrow_down) {
            // The index moves first, then the stored row at the new index is loaded. With ids [a,
            // b, c] and currentIndex 1, one tap shows c and a second tap gives the no-more toast.
            try {
                if (currentIndex < emailIds.size() - 1) {
                    currentIndex++;
                    String curId = emailIds.get(currentIndex);
                    Email mail = emailDao.getEmailByUid(Long.valueOf(curId), folderName);
                    if (mail == null || mail.getMailID() == 0) {
                        ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.email_no_more_email));
                    } else {
                        emailId = curId;
                        loadSingleEmail(mail);
                    }
                } else {
                    ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.email_no_more_email));
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, Log.getStackTraceString(e));
            }

        } else if (viewId == R.id.arrow_up) {
            try {
                // Moving up stops at index 0 with the first-page toast.
                if (currentIndex > 0) {
                    currentIndex--;
                    String curId = emailIds.get(currentIndex);
                    Email mail = emailDao.getEmailByUid(Long.valueOf(curId), folderName);
                    if (mail == null || mail.getMailID() == 0) {
                        ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.email_first_page));
                    } else {
                        emailId = curId;
                        loadSingleEmail(mail);
                    }
                } else {
                    ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.email_first_page));
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, Log.getStackTraceString(e));
            }

        } else if (viewId == R.id.iv_edit_email) {
            Intent editIntent = new Intent(EmailDetailActivity.this, EditEmailActivity.class);
            editIntent.putExtra("editType", 2);
            startActivity(editIntent);
        } else if (viewId == R.id.fujian_zone) {
            // Scrolls the page to the bottom 100 ms after the tap.
            messageHandler.postDelayed(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100L);
        } else if (viewId == R.id.tv_email_detail_title) {
            // showEmail also runs this through performClick after each render.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }, 100L);
        }
    }

    /**
     * Called after a delete has removed emailIds[currentIndex], so the mail now at that index is
     * the one after the deleted mail. If the deleted mail was the last one, the index steps back
     * by one; if nothing is left, the screen closes. Example: ids [a, b, c] with c deleted at
     * index 2 leave [a, b], index 2 is past the end, and b at index 1 is shown.
     */
    private void moveToNextEmail() {
        try {
            if (currentIndex <= emailIds.size() - 1) {
                String curId = emailIds.get(currentIndex);
                Email mail = emailDao.getEmailByUid(Long.valueOf(curId), folderName);
                // If no row is found at that index, the screen stays as it is.
                if (mail != null && mail.getMailID() != 0) {
                    emailId = curId;
                    loadSingleEmail(mail);
                }
            } else {
                if (currentIndex > 0) {
                    currentIndex--;
                    String curId = emailIds.get(currentIndex);
                    Email mail = emailDao.getEmailByUid(Long.valueOf(curId), folderName);
                    if (mail != null && mail.getMailID() != 0) {
                        emailId = curId;
                        loadSingleEmail(mail);
                    } else {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Fixes the editor to the screen width minus 32 dp and the screen height minus 200 dp, then
     * resets the horizontal scroll. On a 1080 px wide screen at density 3, the width becomes 1080
     * - 96 = 984 px.
     */
    private void fitContentToScreen() {
        ViewGroup.LayoutParams layoutParams = contentEditor.getLayoutParams();
        layoutParams.width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 32);
        layoutParams.height = DisplayUtils.getScreenHeight(this) - DisplayUtils.dp2px(this, 200);
        contentEditor.setLayoutParams(layoutParams);
        contentEditor.setScrollX(0);
    }

    /**
     * Uses the same width as fitContentToScreen, but the height follows the content, so the whole
     * body scrolls with the page.
     */
    private void wrapContentHeight() {
        ViewGroup.LayoutParams layoutParams = contentEditor.getLayoutParams();
        layoutParams.width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 32);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentEditor.setLayoutParams(layoutParams);
        contentEditor.setScrollX(0);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the editor's own page history, reloading without cache, before leaving
        // the screen.
        if (contentEditor.canGoBack()) {
            contentEditor.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            contentEditor.goBack();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("messageUid", emailId);
            resultIntent.putExtra("isDelete", false);
            // Returns result code 1 to the caller, with the UID and isDelete false.
            setResult(1, resultIntent);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Clears the star in memory and in the database, and sends code 0 so the handler updates the
     * icons. It then removes the server flag by UID, or by message number when emailId is empty.
     * Any failure sends MSG_UNSTAR_FAILED with a STAR entry of type 0.
     */
    private void unmarkStar() {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    email.setStar(false);
                    emailDao.updateMailStatus(email.getMailID(), 0);
                    messageHandler.obtainMessage(0).sendToTarget();
                    if (TextUtils.isEmpty(emailId)) {
                        mailService.unflag(folderName, email.getMessageNum());
                    } else {
                        mailService.unflagByUid(folderName, Long.valueOf(emailId));
                    }
                } catch (Exception e) {
                    FailedQueueInfo failedInfo = buildFailedInfo(email, FailedOptionType.STAR.getType());
                    failedInfo.setType(0);
                    Message msg = messageHandler.obtainMessage(MSG_UNSTAR_FAILED);
                    msg.obj = failedInfo;
                    msg.sendToTarget();
                    LogUtils2.error(TAG, "\u53d6\u6d88\u6807\u661f\u5931\u8d25== " + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Sets the star in memory and in the database, and sends code 1 so the handler updates the
     * icons. It then sets FLAGGED on the server by UID, or by message number when emailId is
     * empty. Any failure sends MSG_STAR_FAILED with a STAR entry of type 1 that names folderName.
     */
    private void markStar() {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {

                    email.setStar(true);
                    emailDao.updateMailStatus(email.getMailID(), 1);
                    messageHandler.obtainMessage(1).sendToTarget();
                    if (TextUtils.isEmpty(emailId)) {
                        mailService.setMessageFlag(folderName, email.getMessageNum(), Flags.Flag.FLAGGED);
                    } else {
                        mailService.setMessageFlagByUid(folderName, Long.valueOf(emailId), Flags.Flag.FLAGGED);
                    }
                } catch (Exception e) {
                    FailedQueueInfo failedInfo = buildFailedInfo(email, FailedOptionType.STAR.getType());
                    failedInfo.setOptParam1(folderName);
                    failedInfo.setType(1);
                    Message msg = messageHandler.obtainMessage(MSG_STAR_FAILED);
                    msg.obj = failedInfo;
                    msg.sendToTarget();
                    LogUtils2.error(TAG, "\u6807\u661f\u5931\u8d25== " + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Builds the base failed-queue record for email with a count of 0. Callers add the type, the
     * folder parameters and, in some paths, a fresh fail time.
     */
    private FailedQueueInfo buildFailedInfo(Email email, int type) {
        FailedQueueInfo failedInfo = new FailedQueueInfo();
        failedInfo.setFailTime(System.currentTimeMillis());
        failedInfo.setOptCount(0);
        failedInfo.setMsgId(email.getMessageId());
        failedInfo.setMsgUid(email.getMsgUID());
        failedInfo.setIsHasAttach(email.isHasAttachment() ? 1 : 0);
        failedInfo.setOptType(type);
        return failedInfo;
    }

    /**
     * Deletes the current mail. Inside the folder stored under sp_delete_folder_name, the server
     * copy is flagged DELETED; elsewhere it is moved to AppConfig.deleteFolderName. In both cases
     * the database step, the removal of the id from emailIds and the success message all come
     * before the server call.
     */
    private void deleteEmail() {
        showLoading(R.string.xlistview_header_hint_loading);
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    if (folderName.equals(spConfig.getString("sp_delete_folder_name"))) {
                        emailDao.hasMailsInFolder(email.getMailID());
                        emailIds.remove(currentIndex);
                        Message msg = messageHandler.obtainMessage(AppConfig.MSG_DELETE_SUCCESS);
                        msg.obj = email.getMailID();
                        msg.sendToTarget();
                        if (TextUtils.isEmpty(email.getMsgUID())) {
                            mailService.setMessageFlag(folderName, email.getMessageNum(), Flags.Flag.DELETED);
                        } else {
                            mailService.setMessageFlagByUid(folderName, Long.valueOf(email.getMsgUID()), Flags.Flag.DELETED);
                        }
                    } else {
                        emailDao.hasMailsInFolder(email.getMailID());
                        emailIds.remove(currentIndex);
                        Message msg = messageHandler.obtainMessage(AppConfig.MSG_DELETE_SUCCESS);
                        msg.obj = email.getMailID();
                        msg.sendToTarget();
                        if (TextUtils.isEmpty(email.getMsgUID())) {
                            mailService.moveMessage(folderName, email.getMessageNum(), AppConfig.deleteFolderName);
                        } else {
                            mailService.moveMessageByUid(folderName, Long.valueOf(email.getMsgUID()), AppConfig.deleteFolderName);
                        }
                    }
                } catch (Exception e) {
                    // Inside the delete folder, the failure is queued as DELETE naming that
                    // folder. Elsewhere it is queued as MOVE from folderName to the delete folder.
                    FailedQueueInfo failedInfo;
                    if (folderName.equals(spConfig.getString("sp_delete_folder_name"))) {
                        failedInfo = buildFailedInfo(email, FailedOptionType.DELETE.getType());
                        failedInfo.setFailTime(System.currentTimeMillis());
                        failedInfo.setOptParam1(AppConfig.deleteFolderName);
                    } else {
                        failedInfo = buildFailedInfo(email, FailedOptionType.MOVE.getType());
                        failedInfo.setOptParam1(folderName);
                        failedInfo.setFailTime(System.currentTimeMillis());
                        failedInfo.setOptParam2(AppConfig.deleteFolderName);
                    }
                    LogUtils2.error(TAG, "delete email" + Log.getStackTraceString(e));
                    Message msg = messageHandler.obtainMessage(AppConfig.MSG_DELETE_FAILED);
                    msg.obj = failedInfo;
                    msg.sendToTarget();
                }
            }
        });
    }

    // Handles swipes and two-finger pinches on the HTML content and scrolls/resizes it accordingly
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Position of the first finger when it touched down, used to tell horizontal drags from
        // vertical ones.
        private float downX;
        private float downY;
        private float moveDeltaX;
        private float moveDeltaY;
        // Positions of both fingers when the second finger went down.
        private double pinchX0;
        private double pinchX1;
        private double pinchY0;
        private double pinchY1;
        // Set when the spread grows or shrinks, and cleared only when the editor cannot zoom
        // further in that direction. They decide which scroll runnable is posted.
        boolean zoomingOut;
        boolean zoomingIn;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Any touch cancels a pending automatic zoom-out.
            messageHandler.removeCallbacks(zoomOutTask);
            if (action == MotionEvent.ACTION_DOWN) {
                // Until the drag direction is known, the ScrollView may not take the gesture away
                // from the editor.
                scrollView.requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                downY = event.getY();
                contentEditor.setScrollX(0);
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() == 1) {
                    moveDeltaX = Math.abs(event.getX() - downX);
                    moveDeltaY = Math.abs(event.getY() - downY);
                    // Mostly horizontal drags stay with the editor; mostly vertical ones are
                    // handed back to the ScrollView.
                    if (moveDeltaX > moveDeltaY) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    } else {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    }
                } else if (event.getPointerCount() == 2) {
                    // When both fingers are left of, or above, where they went down, the event is
                    // consumed and the zoom logic is skipped.
                    if (event.getX(0) < pinchX0 && event.getX(1) < pinchX1) {
                        return true;
                    }
                    if (event.getY(0) < pinchY0 && event.getY(1) < pinchY1) {
                        return true;
                    }
                    contentEditor.setScrollX(0);
                    double curDistance = pointerDistance(event);

                    // Example: fingers 400 px apart last time and 500 px now set zoomingOut and
                    // make 500 the scroll target.
                    if (curDistance > lastPinchDistance) {
                        zoomingOut = true;
                        scrollTargetY = curDistance;

                    } else if (curDistance < lastPinchDistance) {
                        zoomingIn = true;
                        scrollTargetY = curDistance;
                    }
                    lastPinchDistance = curDistance;
                    if (!contentEditor.canZoomOut()) {
                        zoomingOut = false;
                    }
                    if (!contentEditor.canZoomIn()) {
                        zoomingIn = false;
                    }
                    if (zoomingIn) {
                        messageHandler.post(contentScrollRetryTask);
                    } else {
                        messageHandler.removeCallbacks(contentScrollRetryTask);
                    }
                    if (zoomingOut) {
                        messageHandler.post(contentScrollTask);
                    } else {
                        messageHandler.removeCallbacks(contentScrollTask);
                    }
                }
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                contentEditor.setScrollX(0);
                if (event.getPointerCount() == 2) {
                    pinchX0 = event.getX(0);
                    pinchX1 = event.getX(1);
                    pinchY0 = event.getY(0);
                    pinchY1 = event.getY(1);
                    lastPinchDistance = pointerDistance(event);
                }
            }
            // Returning false lets the editor handle the touch too, including its own zoom.
            return false;
        }
    };

    /**
     * Straight-line distance between the first two pointers; dx 300 and dy 400 give 500.
     */
    private double pointerDistance(MotionEvent event) {
        float xDelta = Math.abs(event.getX(0) - event.getX(1));
        float yDelta = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(xDelta * xDelta + yDelta * yDelta);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending zoom, scroll and result messages so none of them runs after the screen is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        contentEditor.removeCallBacks();
    }

    /**
     * Confirm dismisses the dialog and calls deleteEmail; cancel only dismisses it.
     */
    private void showDeleteDialog() {
        confirmDialog = (ActionDialog) DialogUtils.showCustomDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_confirm) {
                    confirmDialog.dismiss();
                    deleteEmail();
                } else if (v.getId() == R.id.tv_cancel) {
                    confirmDialog.dismiss();
                }
            }
        });
    }

    /**
     * Menu from the relay button. btn_yes opens the editor with editType 4 and btn_no with
     * editType 3; both pass the folder and the UID.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.dismiss();
            int viewId = v.getId();
            if (viewId == R.id.btn_yes) {
                Intent intent = new Intent(EmailDetailActivity.this, EditEmailActivity.class);
                intent.putExtra("editType", 4);
                intent.putExtra("emailType", folderName);
                intent.putExtra("emailId", emailId);
                startActivity(intent);
            } else if (viewId == R.id.btn_no) {
                Intent intent = new Intent(EmailDetailActivity.this, EditEmailActivity.class);
                intent.putExtra("editType", 3);
                intent.putExtra("emailType", folderName);
                intent.putExtra("emailId", emailId);
                startActivity(intent);
            }
        }
    };

    /**
     * Sheet for an address tapped in the body: copy it, write a new mail to it, or cancel.
     */
    private void showAddressDialog(final String email) {
        addressDialog = (ChooseDialog) DialogUtils.showBottomTitleDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_email_copy) {
                    StringUtils2.copyToClipboard(email, EmailDetailActivity.this);
                    dismissAddressDialog();
                } else if (v.getId() == R.id.tv_email_write) {
                    dismissAddressDialog();
                    composeTo(email);
                } else if (v.getId() == R.id.tv_cancel) {
                    dismissAddressDialog();
                }
            }
        }, email);
    }

    private void dismissAddressDialog() {
        if (addressDialog != null && addressDialog.isShowing()) {
            addressDialog.dismiss();
        }
    }

    /**
     * Opens the editor for a new mail (editType 2) with the address filled in.
     */
    private void composeTo(final String email) {
        Intent intent = new Intent(this, EditEmailActivity.class);
        intent.putExtra("editType", 2);
        intent.putExtra("emailAddress", email);
        startActivity(intent);
    }
}
