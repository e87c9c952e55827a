/*
 * Maps protocol name strings to executor classes, so a caller can look up which
 * BaseJsProtocalExecutor subtype handles a named request from a web page. One instance per process
 * is created by the first getInstance call. Its constructor runs registerAll once to fill the
 * routes list, and each registration call wraps one or more names and a class into a
 * ProtocolRoute. findRoute then scans that list in insertion order and returns the first route
 * whose name list holds the requested string. The helper stores Class objects only and never
 * creates an executor itself. Classes carrying an ApiInfo annotation can also be registered,
 * through registerClassByName and registerAnnotatedClass, which feed the same registerProtocols
 * step.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocalExecutor;
import com.elnoren.mobile.webapp.jsprotocal.AddMemberProtocol;
import com.elnoren.mobile.webapp.jsprotocal.AppSubscriptionExecutor;
import com.elnoren.mobile.webapp.jsprotocal.AttachmentSelectExecutor;
import com.elnoren.mobile.webapp.jsprotocal.AudioControlExecutor;
import com.elnoren.mobile.webapp.jsprotocal.AudioPlayerExecutor;
import com.elnoren.mobile.webapp.jsprotocal.AudioRecordExecutor;
import com.elnoren.mobile.webapp.jsprotocal.AudioStateExecutor;
import com.elnoren.mobile.webapp.jsprotocal.BackHomeExecutor;
import com.elnoren.mobile.webapp.jsprotocal.BindXuehaoExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenBookDetailExecutor;
import com.elnoren.mobile.webapp.jsprotocal.BooksOnShelfExecutor;
import com.elnoren.mobile.webapp.jsprotocal.CanPayExecutor;
import com.elnoren.mobile.webapp.jsprotocal.InvitationCodeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.MailOperationJsProtocalExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SendNoticeJsProtocalExecutor;
import com.elnoren.mobile.webapp.jsprotocal.WebpageInFolderExecutor;
import com.elnoren.mobile.webapp.jsprotocal.CreateSpecialExecutor;
import com.elnoren.mobile.webapp.jsprotocal.DismissMessageExecutor;
import com.elnoren.mobile.webapp.jsprotocal.DisplayMessageExecutor;
import com.elnoren.mobile.webapp.jsprotocal.DownloadResExecutor;
import com.elnoren.mobile.webapp.jsprotocal.DownloadBookExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OutputChapterExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SpecialEditAction;
import com.elnoren.mobile.webapp.jsprotocal.WriteTopicAction;
import com.elnoren.mobile.webapp.jsprotocal.ExitAllAction;
import com.elnoren.mobile.webapp.jsprotocal.ExitWebAppAction;
import com.elnoren.mobile.webapp.jsprotocal.ExitLevelAction;
import com.elnoren.mobile.webapp.jsprotocal.FaceRecAction;
import com.elnoren.mobile.webapp.jsprotocal.ClassSelectAction;
import com.elnoren.mobile.webapp.jsprotocal.ExitCourseAction;
import com.elnoren.mobile.webapp.jsprotocal.CompleteProcessAction;
import com.elnoren.mobile.webapp.jsprotocal.FileInputAction;
import com.elnoren.mobile.webapp.jsprotocal.ForwardCourseInfoAction;
import com.elnoren.mobile.webapp.jsprotocal.OperateFriendAction;
import com.elnoren.mobile.webapp.jsprotocal.DeviceIdAction;
import com.elnoren.mobile.webapp.jsprotocal.GetIpExecutor;
import com.elnoren.mobile.webapp.jsprotocal.UserLocationProtocol;
import com.elnoren.mobile.webapp.jsprotocal.RefreshStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.GroupMembersProtocol;
import com.elnoren.mobile.webapp.jsprotocal.AddGroupPersonProtocol;
import com.elnoren.mobile.webapp.jsprotocal.AddToGroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.JoinAvMeetingProtocol;
import com.elnoren.mobile.webapp.jsprotocal.CustomLeftButtonProtocol;
import com.elnoren.mobile.webapp.jsprotocal.ResBookmarkProtocol;
import com.elnoren.mobile.webapp.jsprotocal.LoginProtocol;
import com.elnoren.mobile.webapp.jsprotocal.LoginStatusProtocol;
import com.elnoren.mobile.webapp.jsprotocal.CustomMenuExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenNoteDetailExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenMyNoteListExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenOneKeyOperationExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserFocusExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserFocusOnExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserCollectionExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserGroupsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserShareNotesExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserReadTimeExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserSubResExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserTopicsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenAboutUserUsageLogExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SelectOptionBarExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenChatExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenContactsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenCourseChapterExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SendAffairExecutor;
import com.elnoren.mobile.webapp.jsprotocal.MyLessonResExecutor;
import com.elnoren.mobile.webapp.jsprotocal.GroupListExecutor;
import com.elnoren.mobile.webapp.jsprotocal.GroupResExecutor;
import com.elnoren.mobile.webapp.jsprotocal.LiveExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SubscriptionMarketExecutor;
import com.elnoren.mobile.webapp.jsprotocal.NoteFolderByTypeExecutor;
import com.elnoren.mobile.webapp.jsprotocal.NoteFolderExecutor;
import com.elnoren.mobile.webapp.jsprotocal.NoticeByIdExecutor;
import com.elnoren.mobile.webapp.jsprotocal.PayExecutor;
import com.elnoren.mobile.webapp.jsprotocal.PacketExecutor;
import com.elnoren.mobile.webapp.jsprotocal.RemindExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ResOpenExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenMyResExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenSubsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenTopicExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenUrlExecutor;
import com.elnoren.mobile.webapp.jsprotocal.UserSubscribesExecutor;
import com.elnoren.mobile.webapp.jsprotocal.VrComponentExecutor;
import com.elnoren.mobile.webapp.jsprotocal.PostDataInfoExecutor;
import com.elnoren.mobile.webapp.jsprotocal.PreviewImagesExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ProjectorFileExecutor;
import com.elnoren.mobile.webapp.jsprotocal.BeginProjectorExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ScreenCaptureStopExecutor;
import com.elnoren.mobile.webapp.jsprotocal.BookReadExecutor;
import com.elnoren.mobile.webapp.jsprotocal.CertifyStatusRefreshExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ResourceRemoveExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ResourceSubscriptionStatusExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ResourceCommentEditExecutor;
import com.elnoren.mobile.webapp.jsprotocal.RecentResourceExecutor;
import com.elnoren.mobile.webapp.jsprotocal.RichEditorCreateExecutor;
import com.elnoren.mobile.webapp.jsprotocal.RichEditorEditDoneExecutor;
import com.elnoren.mobile.webapp.jsprotocal.RichEditorEditMenuExecutor;
import com.elnoren.mobile.webapp.jsprotocal.BarcodeScannerExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ProjectorOpenUrlExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ProjectorStopExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SegmentControlHandler;
import com.elnoren.mobile.webapp.jsprotocal.ChooseChapterHandler;
import com.elnoren.mobile.webapp.jsprotocal.SelectNoteHandler;
import com.elnoren.mobile.webapp.jsprotocal.SelectResHandler;
import com.elnoren.mobile.webapp.jsprotocal.CoursePetalNewHandler;
import com.elnoren.mobile.webapp.jsprotocal.CoursePetalHandler;
import com.elnoren.mobile.webapp.jsprotocal.ShowKeyboardHandler;
import com.elnoren.mobile.webapp.jsprotocal.ShowMessageHandler;
import com.elnoren.mobile.webapp.jsprotocal.UserPetalHandler;
import com.elnoren.mobile.webapp.jsprotocal.ShowSearchBarExecutor;
import com.elnoren.mobile.webapp.jsprotocal.CustomTopBtnExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SnapshotExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ZhuantiTurnPageExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SpeechRecognizerExecutor;
import com.elnoren.mobile.webapp.jsprotocal.TransferInfoExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ResPublishExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SubscribeResExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ThirdLoginExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ToolbarTypeExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenTopicSecondaryExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenGroupExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ShowTopicReplyBarExecutor;
import com.elnoren.mobile.webapp.jsprotocal.UpdateResourceExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ProxyUploadFileExecutor;
import com.elnoren.mobile.webapp.jsprotocal.GetUserInfoExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenUserInfoExecutor;
import com.elnoren.mobile.webapp.jsprotocal.VideoPlayerExecutor;
import com.elnoren.mobile.webapp.jsprotocal.VoiceRecordExecutor;
import com.elnoren.mobile.webapp.jsprotocal.FullScreenExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ScreenStateExecutor;
import com.elnoren.mobile.webapp.jsprotocal.WriteNoteCommonExecutor;
import com.elnoren.mobile.webapp.jsprotocal.WriteReadNoteExecutor;
import com.elnoren.mobile.webapp.jsprotocal.CloudResSelectProtocol;
import com.elnoren.mobile.webapp.jsprotocal.ContactChooseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.ChooseImageExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenChooseSeatExecutor;
import com.elnoren.mobile.webapp.jsprotocal.CheckNoteDraftExecutor;
import com.elnoren.mobile.webapp.jsprotocal.WebExtraInfoExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ChapterTransforExecutor;
import com.elnoren.mobile.webapp.jsprotocal.CreateHomeworkExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenLiveNativeUiExecutor;
import com.elnoren.mobile.webapp.jsprotocal.OpenCreateTopicExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registry of name-to-class routes. It holds no executor instances, and its route list is only
 * ever appended to, by the registration methods called during construction.
 */
public class JsProtocolHelper {

    /**
     * Lazily created singleton. It stays null until the first getInstance call and is then reused
     * for the life of the process.
     */
    private static JsProtocolHelper instance;
    /**
     * Always an application context, because the only constructor call is made by getInstance with
     * context.getApplicationContext().
     */
    private Context context;
    /**
     * Routes in registration order. findRoute depends on this order because it returns the first
     * match, so a name registered twice resolves to the earlier entry.
     */
    private List<ProtocolRoute> routes = new ArrayList<>();

    /**
     * Private, so instances come only from getInstance. It builds the whole route table
     * synchronously, so whichever caller reaches getInstance first pays the registration cost on
     * its own thread.
     */
    private JsProtocolHelper(Context context) {
        this.context = context;
        // Runs registerAll once per instance. Because the instance is cached in a static field,
        // registration happens once per process.
        init();
    }

    /**
     * Returns the cached helper and creates it on first use. The context argument is read only on
     * that first call; later calls return the existing instance and ignore it, even if it is null.
     */
    public static JsProtocolHelper getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the argument, so an Activity passed in is
            // not kept alive by this static singleton.
            instance = new JsProtocolHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Wraps registerAll with wall-clock timing and logs the elapsed milliseconds at debug level.
     * For example, st=1000 and et=1012 logs "useTime:12" under the tag "JsProtocolHelper".
     */
    private void init() {
        long st = System.currentTimeMillis();
        // Every route is in place once this returns, so findRoute never sees a half-filled list
        // when it is called on the same instance after getInstance.
        registerAll();
        long et = System.currentTimeMillis();
        Log.d("JsProtocolHelper", "useTime:" + (et - st));
    }

    /**
     * Loads a class by its fully qualified name and registers it from its ApiInfo annotation.
     * Class.forName also runs the class's static initializers.
     */
    private void registerClassByName(String loaderClassName) {
        try {
            // Throwables that forName can raise other than ClassNotFoundException, such as
            // ExceptionInInitializerError from a failing static block, are not caught here and
            // reach the caller.
            registerAnnotatedClass(Class.forName(loaderClassName));
        } catch (ClassNotFoundException e) {
            // A missing class only prints its stack trace and registers nothing, so startup
            // carries on with the remaining routes.
            e.printStackTrace();
        }
    }

    /**
     * Reads the ApiInfo annotation and turns it into a route. Classes without the annotation are
     * skipped with no message. A non-empty name() wins, and aliases() is then ignored entirely.
     * Only when name() is null or empty do the aliases become the route's names. Either way,
     * registerProtocols still checks the class type, so an annotated class that is not a
     * BaseJsProtocalExecutor subtype adds no route.
     */
    private void registerAnnotatedClass(Class clz) {
        // getAnnotation returns null when the annotation is absent or not retained at runtime,
        // which the null check on the next line covers.
        ApiInfo info = (ApiInfo) clz.getAnnotation(ApiInfo.class);
        if (info != null) {
            // TextUtils.isEmpty treats null and "" alike, so both fall through to the alias
            // branch.
            if (!TextUtils.isEmpty(info.name())) {
                // Produces a single-name route. For example, name "X" with aliases {"Y"} registers
                // only "X".
                registerProtocol(info.name(), clz);
            } else {
                String[] names = info.aliases();
                if (names == null && names.length == 0) {
                    return;
                }
                // An empty aliases array reaches registerProtocols, which returns without adding a
                // route. An annotation with an empty name and no aliases therefore registers
                // nothing.
                registerProtocols(names, clz);
            }
        }
    }

    /**
     * Shortcut for a single name; it produces a route whose list holds just that name.
     */
    private void registerProtocol(String name, Class clz) {
        registerProtocols(new String[]{name}, clz);
    }

    /**
     * Every registration path ends here. A null or empty name array adds nothing. The class must
     * be BaseJsProtocalExecutor or a subtype of it, and any other class is dropped without a
     * message. Names are not checked against existing routes, so a repeated name appends a second
     * route, and findRoute returns the earlier one for that name.
     */
    private void registerProtocols(String[] names, Class clz) {
        if (names == null || names.length == 0) {
            return;
        }
        // isAssignableFrom is true for the type itself and for any subtype. It throws
        // NullPointerException if clz is null.
        boolean isProtocal = BaseJsProtocalExecutor.class.isAssignableFrom(clz);
        // This check is what keeps the raw Class parameter consistent with the bounded type that
        // setProtocolClass declares.
        if (isProtocal) {
            ProtocolRoute route = new ProtocolRoute();
            // Copies the array into a fresh ArrayList. Arrays.asList alone is fixed-size, so
            // setSingleName's clear() would throw UnsupportedOperationException on it. The copy
            // also stops the route from sharing the caller's array.
            route.setNames(new ArrayList<>(Arrays.asList(names)));
            route.setProtocolClass(clz);
            // Appended at the end, so the list order mirrors the order of the calls.
            routes.add(route);
        }
    }

    /**
     * Hard-coded table with one registration call per route, and the order of these calls is the
     * lookup order. CLIENT_OPEN_TOPIC appears twice: first with OpenTopicExecutor, later with
     * OpenTopicSecondaryExecutor. findRoute returns the OpenTopicExecutor route for that name
     * because it was added first. CLIENT_SHOW_TOPIC_REPLY_BAR and CLIENT_TRIGGER_REPLY_INPUT share
     * one route, so both resolve to ShowTopicReplyBarExecutor. To add a protocol, add a call here.
     * Moving a call ahead of another with the same name changes which class is returned.
     */
    private void registerAll() {
        // CLIENT_ADD_MEMBER
        registerProtocols(new String[]{"CLIENT_ADD_MEMBER"}, AddMemberProtocol.class);
        // CLIENT_APP_SUBSCRIPTION_STATUS
        registerProtocols(new String[]{"CLIENT_APP_SUBSCRIPTION_STATUS"}, AppSubscriptionExecutor.class);
        // CLIENT_ATTACHMENT_SELECTED
        registerProtocols(new String[]{"CLIENT_ATTACHMENT_SELECTED"}, AttachmentSelectExecutor.class);
        // CLIENT_AUDIO_CONTROL
        registerProtocols(new String[]{"CLIENT_AUDIO_CONTROL"}, AudioControlExecutor.class);
        // CLIENT_AUDIO_PLAYER
        registerProtocols(new String[]{"CLIENT_AUDIO_PLAYER"}, AudioPlayerExecutor.class);
        // CLIENT_AUDIO_RECORD
        registerProtocols(new String[]{"CLIENT_AUDIO_RECORD"}, AudioRecordExecutor.class);
        // CLIENT_AUDIO_STATE
        registerProtocols(new String[]{"CLIENT_AUDIO_STATE"}, AudioStateExecutor.class);
        // CLIENT_BACK_HOME
        registerProtocols(new String[]{"CLIENT_BACK_HOME"}, BackHomeExecutor.class);
        // CLIENT_BIND_XUEHAO
        registerProtocols(new String[]{"CLIENT_BIND_XUEHAO"}, BindXuehaoExecutor.class);
        // CLIENT_OPEN_BOOK_DETAIL
        registerProtocols(new String[]{"CLIENT_OPEN_BOOK_DETAIL"}, OpenBookDetailExecutor.class);
        // CLIENT_BOOKS_ON_SHELF
        registerProtocols(new String[]{"CLIENT_BOOKS_ON_SHELF"}, BooksOnShelfExecutor.class);
        // CLIENT_CAN_PAY
        registerProtocols(new String[]{"CLIENT_CAN_PAY"}, CanPayExecutor.class);
        // CLIENT_CHANGE_CODE
        registerProtocols(new String[]{"CLIENT_CHANGE_CODE"}, InvitationCodeProtocol.class);
        // CLIENT_SELECT_CLOUDRES
        registerProtocols(new String[]{"CLIENT_SELECT_CLOUDRES"}, CloudResSelectProtocol.class);
        // CLIENT_CHOOSE_CONTACT
        registerProtocols(new String[]{"CLIENT_CHOOSE_CONTACT"}, ContactChooseProtocol.class);
        // CLIENT_CHOOSE_IMAGE
        registerProtocols(new String[]{"CLIENT_CHOOSE_IMAGE"}, ChooseImageExecutor.class);
        // CLIENT_OPEN_CHOOSE_SEAT
        registerProtocols(new String[]{"CLIENT_OPEN_CHOOSE_SEAT"}, OpenChooseSeatExecutor.class);
        // CLIENT_NOTE_CHECK_DRAFT
        registerProtocols(new String[]{"CLIENT_NOTE_CHECK_DRAFT"}, CheckNoteDraftExecutor.class);
        // CLIENT_WEB_EXTRAINFO
        registerProtocols(new String[]{"CLIENT_WEB_EXTRAINFO"}, WebExtraInfoExecutor.class);
        // CLIENT_CHAPTER_TRANSFOR
        registerProtocols(new String[]{"CLIENT_CHAPTER_TRANSFOR"}, ChapterTransforExecutor.class);
        // CLIENT_CREATE_HOMEWORK
        registerProtocols(new String[]{"CLIENT_CREATE_HOMEWORK"}, CreateHomeworkExecutor.class);
        // CLIENT_OPEN_LIVE_NATIVEUI
        registerProtocols(new String[]{"CLIENT_OPEN_LIVE_NATIVEUI"}, OpenLiveNativeUiExecutor.class);
        // CLIENT_OPEN_CREATE_TOPIC
        registerProtocols(new String[]{"CLIENT_OPEN_CREATE_TOPIC"}, OpenCreateTopicExecutor.class);
        // CLIENT_OPEN_SEND_NOTICE
        registerProtocols(new String[]{"CLIENT_OPEN_SEND_NOTICE"}, SendNoticeJsProtocalExecutor.class);
        // CLIENT_WEBPAGE_INFOLDER
        registerProtocols(new String[]{"CLIENT_WEBPAGE_INFOLDER"}, WebpageInFolderExecutor.class);
        // CLIENT_CREATE_SPECIAL
        registerProtocols(new String[]{"CLIENT_CREATE_SPECIAL"}, CreateSpecialExecutor.class);
        // CLIENT_DISMISS_MESSAGE
        registerProtocols(new String[]{"CLIENT_DISMISS_MESSAGE"}, DismissMessageExecutor.class);
        // CLIENT_DISPLAY_MESSAGE
        registerProtocols(new String[]{"CLIENT_DISPLAY_MESSAGE"}, DisplayMessageExecutor.class);
        // CLIENT_DOWNLOAD_BOOK
        registerProtocols(new String[]{"CLIENT_DOWNLOAD_BOOK"}, DownloadBookExecutor.class);
        // CLIENT_DOWNLOAD_RES
        registerProtocols(new String[]{"CLIENT_DOWNLOAD_RES"}, DownloadResExecutor.class);
        // CLIENT_OUTPUT_CHAPTER
        registerProtocols(new String[]{"CLIENT_OUTPUT_CHAPTER"}, OutputChapterExecutor.class);
        // CLIENT_SPECIAL_EDIT
        registerProtocols(new String[]{"CLIENT_SPECIAL_EDIT"}, SpecialEditAction.class);
        // CLIENT_WRITE_TOPIC
        registerProtocols(new String[]{"CLIENT_WRITE_TOPIC"}, WriteTopicAction.class);
        // CLIENT_EXIT_ALL
        registerProtocols(new String[]{"CLIENT_EXIT_ALL"}, ExitAllAction.class);
        // CLIENT_EXIT_WEBAPP
        registerProtocols(new String[]{"CLIENT_EXIT_WEBAPP"}, ExitWebAppAction.class);
        // CLIENT_EXIT_LEVEL
        registerProtocols(new String[]{"CLIENT_EXIT_LEVEL"}, ExitLevelAction.class);
        // CLIENT_FACE_REC
        registerProtocols(new String[]{"CLIENT_FACE_REC"}, FaceRecAction.class);
        // CLIENT_TEACHER_OPEN_WORKOREXAM
        registerProtocols(new String[]{"CLIENT_TEACHER_OPEN_WORKOREXAM"}, ClassSelectAction.class);
        // CLIENT_EXIT_COURSE
        registerProtocols(new String[]{"CLIENT_EXIT_COURSE"}, ExitCourseAction.class);
        // CLIENT_TEACHER_OPEN_COMPLETE_PROCESS
        registerProtocols(new String[]{"CLIENT_TEACHER_OPEN_COMPLETE_PROCESS"}, CompleteProcessAction.class);
        // CLIENT_FILEINPUTTYPE
        registerProtocols(new String[]{"CLIENT_FILEINPUTTYPE"}, FileInputAction.class);
        // FORWORD_COURSE_INFO
        registerProtocols(new String[]{"FORWORD_COURSE_INFO"}, ForwardCourseInfoAction.class);
        // CLIENT_OPERATE_FRIEND
        registerProtocols(new String[]{"CLIENT_OPERATE_FRIEND"}, OperateFriendAction.class);
        // CLIENT_DEVICE_ID
        registerProtocols(new String[]{"CLIENT_DEVICE_ID"}, DeviceIdAction.class);
        // CLIENT_GET_IP
        registerProtocols(new String[]{"CLIENT_GET_IP"}, GetIpExecutor.class);
        // CLIENT_USER_LOCATION
        registerProtocols(new String[]{"CLIENT_USER_LOCATION"}, UserLocationProtocol.class);
        // CLIENT_REFRESH_STATUS
        registerProtocols(new String[]{"CLIENT_REFRESH_STATUS"}, RefreshStatusProtocol.class);
        // CLIENT_GET_IMGROUP_PERSONS
        registerProtocols(new String[]{"CLIENT_GET_IMGROUP_PERSONS"}, GroupMembersProtocol.class);
        // CLIENT_IM_ADD_PERSON_TO_GROUP
        registerProtocols(new String[]{"CLIENT_IM_ADD_PERSON_TO_GROUP"}, AddGroupPersonProtocol.class);
        // CLIENT_ADDTO_GROUP
        registerProtocols(new String[]{"CLIENT_ADDTO_GROUP"}, AddToGroupProtocol.class);
        // CLIENT_JOIN_AV_MEETING
        registerProtocols(new String[]{"CLIENT_JOIN_AV_MEETING"}, JoinAvMeetingProtocol.class);
        // CLIENT_CUSTOM_LEFTBTN
        registerProtocols(new String[]{"CLIENT_CUSTOM_LEFTBTN"}, CustomLeftButtonProtocol.class);
        // CLIENT_RES_BOOKMARK
        registerProtocols(new String[]{"CLIENT_RES_BOOKMARK"}, ResBookmarkProtocol.class);
        // CLIENT_LOGIN
        registerProtocols(new String[]{"CLIENT_LOGIN"}, LoginProtocol.class);
        // CLIENT_LOGIN_STATUS
        registerProtocols(new String[]{"CLIENT_LOGIN_STATUS"}, LoginStatusProtocol.class);
        // CLIENT_OPEN_EMAIL
        registerProtocols(new String[]{"CLIENT_OPEN_EMAIL"}, MailOperationJsProtocalExecutor.class);
        // CLIENT_CUSTOM_MENU
        registerProtocols(new String[]{"CLIENT_CUSTOM_MENU"}, CustomMenuExecutor.class);
        // CLIENT_OPEN_NOTE_DETAIL
        registerProtocols(new String[]{"CLIENT_OPEN_NOTE_DETAIL"}, OpenNoteDetailExecutor.class);
        // CLIENT_OPEN_MY_NOTE_LIST
        registerProtocols(new String[]{"CLIENT_OPEN_MY_NOTE_LIST"}, OpenMyNoteListExecutor.class);
        // CLIENT_OPEN_ONEKEYOPERATION
        registerProtocols(new String[]{"CLIENT_OPEN_ONEKEYOPERATION"}, OpenOneKeyOperationExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_FOCUS
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_FOCUS"}, OpenAboutUserFocusExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_FOCUSON
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_FOCUSON"}, OpenAboutUserFocusOnExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_COLLECTION
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_COLLECTION"}, OpenAboutUserCollectionExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_GROUPS
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_GROUPS"}, OpenAboutUserGroupsExecutor.class);
        // CLIENT_OPEN_ABOUTUSER
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER"}, OpenAboutUserExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_SHARENOTES
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_SHARENOTES"}, OpenAboutUserShareNotesExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_READTIME
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_READTIME"}, OpenAboutUserReadTimeExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_SUBRES
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_SUBRES"}, OpenAboutUserSubResExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_TOPICS
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_TOPICS"}, OpenAboutUserTopicsExecutor.class);
        // CLIENT_OPEN_ABOUTUSER_USAGELOG
        registerProtocols(new String[]{"CLIENT_OPEN_ABOUTUSER_USAGELOG"}, OpenAboutUserUsageLogExecutor.class);
        // CLIENT_SELECT_OPTION_BAR
        registerProtocols(new String[]{"CLIENT_SELECT_OPTION_BAR"}, SelectOptionBarExecutor.class);
        // CLIENT_OPEN_CHAT
        registerProtocols(new String[]{"CLIENT_OPEN_CHAT"}, OpenChatExecutor.class);
        // CLIENT_OPEN_CONTACTS
        registerProtocols(new String[]{"CLIENT_OPEN_CONTACTS"}, OpenContactsExecutor.class);
        // CLIENT_OPEN_COURSE_CHAPTER
        registerProtocols(new String[]{"CLIENT_OPEN_COURSE_CHAPTER"}, OpenCourseChapterExecutor.class);
        // CLIENT_SEND_AFFAIR
        registerProtocols(new String[]{"CLIENT_SEND_AFFAIR"}, SendAffairExecutor.class);
        // CLIENT_OPEN_MYLESSONRES
        registerProtocols(new String[]{"CLIENT_OPEN_MYLESSONRES"}, MyLessonResExecutor.class);
        // CLIENT_OPEN_GROUPLIST
        registerProtocols(new String[]{"CLIENT_OPEN_GROUPLIST"}, GroupListExecutor.class);
        // CLIENT_OPEN_GROUPRES
        registerProtocols(new String[]{"CLIENT_OPEN_GROUPRES"}, GroupResExecutor.class);
        // CLIENT_OPEN_LIVE
        registerProtocols(new String[]{"CLIENT_OPEN_LIVE"}, LiveExecutor.class);
        // CLIENT_SUBSCRIPTION_MARKET
        registerProtocols(new String[]{"CLIENT_SUBSCRIPTION_MARKET"}, SubscriptionMarketExecutor.class);
        // CLIENT_OPEN_NOTE_FOLDER_BYTYPE
        registerProtocols(new String[]{"CLIENT_OPEN_NOTE_FOLDER_BYTYPE"}, NoteFolderByTypeExecutor.class);
        // CLIENT_OPEN_NOTE_FOLDER
        registerProtocols(new String[]{"CLIENT_OPEN_NOTE_FOLDER"}, NoteFolderExecutor.class);
        // CLIENT_OPEN_NOTICE_BYID
        registerProtocols(new String[]{"CLIENT_OPEN_NOTICE_BYID"}, NoticeByIdExecutor.class);
        // CLIENT_OPEN_PAY
        registerProtocols(new String[]{"CLIENT_OPEN_PAY"}, PayExecutor.class);
        // CLIENT_OPEN_PACKET
        registerProtocols(new String[]{"CLIENT_OPEN_PACKET"}, PacketExecutor.class);
        // CLIENT_OPEN_REMIND
        registerProtocols(new String[]{"CLIENT_OPEN_REMIND"}, RemindExecutor.class);
        // CLIENT_OPEN_RES
        registerProtocols(new String[]{"CLIENT_OPEN_RES"}, ResOpenExecutor.class);
        // CLIENT_OPEN_MYRES
        registerProtocols(new String[]{"CLIENT_OPEN_MYRES"}, OpenMyResExecutor.class);
        // CLIENT_OPEN_SUBS
        registerProtocols(new String[]{"CLIENT_OPEN_SUBS"}, OpenSubsExecutor.class);
        // CLIENT_OPEN_TOPIC
        registerProtocols(new String[]{"CLIENT_OPEN_TOPIC"}, OpenTopicExecutor.class);
        // CLIENT_OPEN_URL
        registerProtocols(new String[]{"CLIENT_OPEN_URL"}, OpenUrlExecutor.class);
        // CLIENT_USER_SUBSCRIBES
        registerProtocols(new String[]{"CLIENT_USER_SUBSCRIBES"}, UserSubscribesExecutor.class);
        // CLIENT_VR_COMPONENT
        registerProtocols(new String[]{"CLIENT_VR_COMPONENT"}, VrComponentExecutor.class);
        // CLIENT_POST_DATAINFO
        registerProtocols(new String[]{"CLIENT_POST_DATAINFO"}, PostDataInfoExecutor.class);
        // CLIENT_PREVIEW_IMAGES
        registerProtocols(new String[]{"CLIENT_PREVIEW_IMAGES"}, PreviewImagesExecutor.class);
        // CLIENT_PROJECTOR_FILE
        registerProtocols(new String[]{"CLIENT_PROJECTOR_FILE"}, ProjectorFileExecutor.class);
        // CLIENT_BEGIN_PROJECTOR
        registerProtocols(new String[]{"CLIENT_BEGIN_PROJECTOR"}, BeginProjectorExecutor.class);
        // CLIENT_STOP_PROJECTOR
        registerProtocols(new String[]{"CLIENT_STOP_PROJECTOR"}, ScreenCaptureStopExecutor.class);
        // CLIENT_READ_BOOK
        registerProtocols(new String[]{"CLIENT_READ_BOOK"}, BookReadExecutor.class);
        // CLIENT_REFRESH_CERTIFY_STATUS
        registerProtocols(new String[]{"CLIENT_REFRESH_CERTIFY_STATUS"}, CertifyStatusRefreshExecutor.class);
        // CLIENT_REMOVE_RES
        registerProtocols(new String[]{"CLIENT_REMOVE_RES"}, ResourceRemoveExecutor.class);
        // CLIENT_RESCOMMENT_EDIT
        registerProtocols(new String[]{"CLIENT_RESCOMMENT_EDIT"}, ResourceCommentEditExecutor.class);
        // CLIENT_RES_RECENTLY
        registerProtocols(new String[]{"CLIENT_RES_RECENTLY"}, RecentResourceExecutor.class);
        // CLIENT_RES_SUBSCRIPTION_STATUS
        registerProtocols(new String[]{"CLIENT_RES_SUBSCRIPTION_STATUS"}, ResourceSubscriptionStatusExecutor.class);
        // CLIENT_RICHEIDTOR_CREATE
        registerProtocols(new String[]{"CLIENT_RICHEIDTOR_CREATE"}, RichEditorCreateExecutor.class);
        // CLIENT_RICHEIDTOR_EDIT_DONE
        registerProtocols(new String[]{"CLIENT_RICHEIDTOR_EDIT_DONE"}, RichEditorEditDoneExecutor.class);
        // CLIENT_RICHEIDTOR_EDIT_MENU
        registerProtocols(new String[]{"CLIENT_RICHEIDTOR_EDIT_MENU"}, RichEditorEditMenuExecutor.class);
        // CLIENT_BARCODE_SCANNER
        registerProtocols(new String[]{"CLIENT_BARCODE_SCANNER"}, BarcodeScannerExecutor.class);
        // COURSE_START_PROJECTOR
        registerProtocols(new String[]{"COURSE_START_PROJECTOR"}, ProjectorOpenUrlExecutor.class);
        // COURSE_STOP_PROJECTOR
        registerProtocols(new String[]{"COURSE_STOP_PROJECTOR"}, ProjectorStopExecutor.class);
        // CLIENT_SEGMENT_CONTROL
        registerProtocols(new String[]{"CLIENT_SEGMENT_CONTROL"}, SegmentControlHandler.class);
        // CLIENT_LESSON_CHOOSECHPATER
        registerProtocols(new String[]{"CLIENT_LESSON_CHOOSECHPATER"}, ChooseChapterHandler.class);
        // CLIENT_SELECT_NOTE
        registerProtocols(new String[]{"CLIENT_SELECT_NOTE"}, SelectNoteHandler.class);
        // CLIENT_SELECT_RES
        registerProtocols(new String[]{"CLIENT_SELECT_RES"}, SelectResHandler.class);
        // CLIENT_SHOW_COURSE_PETAL
        registerProtocols(new String[]{"CLIENT_SHOW_COURSE_PETAL"}, CoursePetalHandler.class);
        // CLIENT_SHOW_COURSE_NEW_PETAL
        registerProtocols(new String[]{"CLIENT_SHOW_COURSE_NEW_PETAL"}, CoursePetalNewHandler.class);
        // CLIENT_SHOW_KEYBOARD
        registerProtocols(new String[]{"CLIENT_SHOW_KEYBOARD"}, ShowKeyboardHandler.class);
        // CLIENT_SHOW_MESSAGE
        registerProtocols(new String[]{"CLIENT_SHOW_MESSAGE"}, ShowMessageHandler.class);
        // CLIENT_SHOW_PETAL
        registerProtocols(new String[]{"CLIENT_SHOW_PETAL"}, UserPetalHandler.class);
        // CLIENT_SHOW_SEARCH_BAR
        registerProtocols(new String[]{"CLIENT_SHOW_SEARCH_BAR"}, ShowSearchBarExecutor.class);
        // CLIENT_CUSTOM_TOPBTN
        registerProtocols(new String[]{"CLIENT_CUSTOM_TOPBTN"}, CustomTopBtnExecutor.class);
        // CLIENT_SNAPSHOT
        registerProtocols(new String[]{"CLIENT_SNAPSHOT"}, SnapshotExecutor.class);
        // ZHUANTI_TURN_PAGE
        registerProtocols(new String[]{"ZHUANTI_TURN_PAGE"}, ZhuantiTurnPageExecutor.class);
        // CLIENT_SPEECH_RECOGNIZER
        registerProtocols(new String[]{"CLIENT_SPEECH_RECOGNIZER"}, SpeechRecognizerExecutor.class);
        // CLIENT_TRANSFER_INFO
        registerProtocols(new String[]{"CLIENT_TRANSFER_INFO"}, TransferInfoExecutor.class);
        // CLIENT_RES_PUBLISH
        registerProtocols(new String[]{"CLIENT_RES_PUBLISH"}, ResPublishExecutor.class);
        // CLIENT_SUBSCRIBE_RES
        registerProtocols(new String[]{"CLIENT_SUBSCRIBE_RES"}, SubscribeResExecutor.class);
        // CLIENT_THIRD_LOGIN
        registerProtocols(new String[]{"CLIENT_THIRD_LOGIN"}, ThirdLoginExecutor.class);
        // CLIENT_TOOLBAR_TYPE
        registerProtocols(new String[]{"CLIENT_TOOLBAR_TYPE"}, ToolbarTypeExecutor.class);
        // CLIENT_OPEN_TOPIC
        registerProtocols(new String[]{"CLIENT_OPEN_TOPIC"}, OpenTopicSecondaryExecutor.class);
        // CLIENT_OPEN_GROUP
        registerProtocols(new String[]{"CLIENT_OPEN_GROUP"}, OpenGroupExecutor.class);
        // CLIENT_SHOW_TOPIC_REPLY_BAR
        registerProtocols(new String[]{"CLIENT_SHOW_TOPIC_REPLY_BAR", "CLIENT_TRIGGER_REPLY_INPUT"}, ShowTopicReplyBarExecutor.class);
        // CLIENT_UPDATE_RESOURCE
        registerProtocols(new String[]{"CLIENT_UPDATE_RESOURCE"}, UpdateResourceExecutor.class);
        // CLIENT_PROXY_UPLOADFILE
        registerProtocols(new String[]{"CLIENT_PROXY_UPLOADFILE"}, ProxyUploadFileExecutor.class);
        // CLIENT_GET_USERINFO
        registerProtocols(new String[]{"CLIENT_GET_USERINFO"}, GetUserInfoExecutor.class);
        // CLIENT_OPEN_USERINFO
        registerProtocols(new String[]{"CLIENT_OPEN_USERINFO"}, OpenUserInfoExecutor.class);
        // CLIENT_VIDEO_PLAYER
        registerProtocols(new String[]{"CLIENT_VIDEO_PLAYER"}, VideoPlayerExecutor.class);
        // CLIENT_VOICE_RECORD
        registerProtocols(new String[]{"CLIENT_VOICE_RECORD"}, VoiceRecordExecutor.class);
        // CLIENT_SCREEN_STATE
        registerProtocols(new String[]{"CLIENT_SCREEN_STATE"}, ScreenStateExecutor.class);
        // CLIENT_FULL_SCREEN
        registerProtocols(new String[]{"CLIENT_FULL_SCREEN"}, FullScreenExecutor.class);
        // CLIENT_WRITE_NOTE_COMMON
        registerProtocols(new String[]{"CLIENT_WRITE_NOTE_COMMON"}, WriteNoteCommonExecutor.class);
        // CLIENT_WRITE_READNOTE
        registerProtocols(new String[]{"CLIENT_WRITE_READNOTE"}, WriteReadNoteExecutor.class);
    }

    /**
     * 根据协议名称查找路由
     */
    public ProtocolRoute findRoute(String name) {
        // TextUtils.isEmpty rejects null and "" before any scan. A route whose name list holds ""
        // or null can therefore never be returned from here, even though matches would accept it.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Linear scan in registration order, so lookup cost grows with the number of routes. For
        // example, "CLIENT_OPEN_TOPIC" stops at the OpenTopicExecutor route and never reaches the
        // OpenTopicSecondaryExecutor one.
        for (int i = 0; i < routes.size(); i++) {
            ProtocolRoute route = routes.get(i);
            // Each route compares the name against all of its names, so a multi-name route is
            // found by any of them.
            if (route.matches(name)) {
                return route;
            }
        }
        // An unknown name produces null rather than an exception, so callers have to check the
        // result before using its class.
        return null;
    }

    /**
     * 协议路由
     */
    public static class ProtocolRoute {

        /**
         * 协议名称可以有多个
         */
        private List<String> names = new ArrayList<>();

        /**
         * 协议实现类
         */
        private Class<? extends BaseJsProtocalExecutor> protocolClass;


        /**
         * Returns the live list, not a copy. Changes made through it alter what matches and
         * getFirstName see. It can be null after setNames(null).
         */
        public List<String> getNames() {
            return names;
        }

        /**
         * Keeps the caller's list reference as is. registerProtocols passes its own ArrayList, so
         * setSingleName can change it.
         */
        public void setNames(List<String> names) {
            // null is accepted; getFirstName, setSingleName and matches all check for it.
            this.names = names;
        }

        /**
         * Returns "" when the list is null or empty, so callers always get a non-null string. For
         * ["CLIENT_SHOW_TOPIC_REPLY_BAR", "CLIENT_TRIGGER_REPLY_INPUT"] it returns
         * "CLIENT_SHOW_TOPIC_REPLY_BAR".
         */
        public String getFirstName() {
            return names == null || names.isEmpty() ? "" : names.get(0);
        }

        /**
         * Replaces all names with exactly one, reusing the existing list rather than building a
         * new one, so anyone holding the list from getNames sees the change. The held list must be
         * mutable; routes built by registerProtocols meet this because they get an ArrayList copy.
         * A null name is stored as a null entry. That entry matches a null argument in matches,
         * but findRoute rejects null before asking, so such a route cannot be found by name.
         */
        public void setSingleName(String name) {
            if (names == null) {
                // A list is created only when setNames(null) left none, so the following clear()
                // cannot throw NullPointerException.
                names = new ArrayList<>();
            }
            // Clearing first means a route such as the two-name reply-bar route ends with one
            // name, and the old aliases stop matching.
            names.clear();
            names.add(name);
        }

        /**
         * Null for a route made with the default constructor until setProtocolClass runs. Routes
         * created by registerProtocols always have it set before they are added to the list.
         */
        public Class<? extends BaseJsProtocalExecutor> getProtocolClass() {
            return protocolClass;
        }

        /**
         * Callers outside registerProtocols are held to the bound by the compiler.
         * registerProtocols passes a raw Class, so there the earlier isAssignableFrom check is
         * what keeps the bound true at runtime.
         */
        public void setProtocolClass(Class<? extends BaseJsProtocalExecutor> protocolClass) {
            this.protocolClass = protocolClass;
        }

        /**
         * Exact, case-sensitive comparison against every stored name. For example,
         * "client_open_url" does not match "CLIENT_OPEN_URL".
         */
        public boolean matches(String n) {
            // A route with no list matches nothing instead of throwing.
            if (names == null) {
                return false;
            }
            for (String aName : names) {
                // TextUtils.equals is null-safe: two nulls compare equal, and a null against a
                // non-null string is false, so a null entry in the list does not cause a
                // NullPointerException.
                if (TextUtils.equals(aName, n)) {
                    return true;
                }
            }
            // Reached when no name matched, including when the list is empty after being emptied
            // through getNames.
            return false;
        }
    }
}
