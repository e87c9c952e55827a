/*
 * Runs one multi-party voice or video meeting at a time on top of the native engine. dial checks
 * its arguments and looks the room up over HTTP, and the lookup callback configures the media
 * server, arms a dial timeout and registers with the engine. Engine events come back through
 * onEvent and run in order on the looper executor: a register reply creates an offer, event 100
 * dials with the offer's SDP, and state events mark the call as connected or ended. App callbacks
 * go through a main-looper Handler, which also runs a repeating attendee sync while connected.
 * init must run before dial, and switchToIdle resets the shared state whenever a meeting ends or
 * fails.
 */
package com.calvodor.multiVoice.impl;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.zaldavia.jni.ZaldaViaJNI;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingInvitedInfoBean;
import com.calvodor.multiVoice.RKCloudMeetingManager;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.multiVoice.RKVMVideoQuality;
import com.calvodor.multiVoice.dao.MeetingDao;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.multiVoice.util.AESUtils;
import com.calvodor.multiVoice.util.MeetingAudioUtils;
import com.zaldavia.jni.impl.Util;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

/**
 * Singleton that listens to engine status events and to pushed server messages. All per-meeting
 * state lives in instance fields that switchToIdle resets.
 */
public class RKCloudMeetingManagerImpl extends RKCloudMeetingManager implements ZaldaViaJNI.StatusListener, RKCloud.MessageCallBack {

    /** 打印日志Tag */
    private final static String TAG = RKCloudMeetingManagerImpl.class.getSimpleName();
    /** 保证一个实例 */
    private static RKCloudMeetingManagerImpl mInstance = null;
    /**
     * Only createVideoView assigns these two, and it just reorders them so their layout matches
     * mOrientation.
     */
    private static int mCaptureWidth;
    private static int mCaptureHeight;
    /**
     * Engine handle taken in the constructor; register, offer, dial, hold, mute, camera and hangup
     * all go through it.
     */
    private ZaldaViaJNI mEngine = null;
    
    /**
     * Built in the room lookup callback as prefix plus room, and passed to realDial as the room to
     * dial.
     */
    private String mRoomId; // 前缀+会议号
    /**
     * syncMeetingInfo does nothing while this is empty, so no sync runs before the room lookup
     * succeeds.
     */
    private String mMeetingId; // 会议号
    private String mPreFix;
    
    /**
     * Id returned by mEngine.register; processRegisterEvent drops any register reply whose id
     * differs from it.
     */
    private int mRegid = -1;
    /**
     * Engine call number, where -1 means no call; hold and mute check it before using the engine.
     * realDial sets it and each state event overwrites it with its callNo.
     */
    private int mIaxNo = -1;
    /**
     * A new id is made on every dial and used for both register and dail.
     */
    private String mCallId;
    /**
     * Passed to SetCamera, and used by createVideoView to choose which capture dimension goes in
     * the width.
     */
    private int mOrientation =  Surface.ROTATION_90; 
    /**当前call状态*/
    private int mCurrCallState = 0;
    /**当前摄像头id，-1表示没有摄像头*/
    private int mCameraId = -1;
    /**
     * Replaced on each successful dial, so events reach the callback of the latest dial.
     */
    private RKCloudMeetingStateCallBack mCallStateCallBack;
    
    /** 加密后的会议信息 */
    private String mEncryptlMeetingInfo;
    /** 会议开始/接听时间*/
    private long mStartTime = 0; // meeting start time
    /**
     * Created once in init and used only by setAudioMode.
     */
    private AudioManager mAudioManager;
    private String mExtension;
    /**
     * Set by getRoom and returned by getMeetingInfo; mMeetingType, set in dial, is what decides
     * video setup and the offer type.
     */
    private int meetingType;
    private int mMeetingType;
    /**
     * The room id as the caller typed it; sync requests send this form, not the prefixed mRoomId.
     */
    private String uiRoomId;
    /**
     * Kept so that hangup and a call-end event can cancel a room lookup still in flight.
     */
    private Request getRoomRequest;
    /**
     * Engine events, pushed messages, hangup and hold run on this executor in the order they are
     * submitted; init replaces it and unInit stops it.
     */
    private LooperExecutor looperExecutor;
    /**
     * Local attendee store: dial and switchToIdle clear it, parseMeetingInfos fills it and
     * processUserChanged patches it.
     */
    private MeetingDao mMeetingDao;
    /**
     * Created by createVideoView when a video meeting registers; null before then.
     */
    private SurfaceViewRenderer mRemoteSurfaceView;
    
    /**
     * Handler codes: 1 and 2 bring engine events to the main thread, 3 starts a sync, and 4
     * carries a sync response to be parsed there.
     */
    private static final int MSG_WHAT_EVENT_CALL_STATE = 1; // 会议呼叫状态
    private static final int MSG_WHAT_EVENT_USER_STATE = 2;
    private static final int MSG_WHAT_RK_GET_MEETING_INFO = 3;
    private static final int MSG_WHAT_RK_PARSE_MEETING_RESULT = 4;
    /**
     * 300 * 1000 ms is 300000 ms, the gap after a successful parse; a failed parse retries after
     * 60000 ms instead.
     */
    private static final long TASK_INTERVAL_TIME = 300 * 1000; // 查询与会成员间隔  5分钟
    /**
     * Sent as arg2 with state 4 when the call ends. The dial timer sets it to 4003, a register
     * failure and switchToIdle set 1, and hangup and connect set 0.
     */
    private int mHangupReason = 0;
    /**
     * Follows mute events for the current user, and fills the user's own entry when the server
     * list leaves it out.
     */
    private boolean mCurrUserIsMute = false;
    private long mLastDialTime = 0;
    private long mLastJoinTime  = 0;
    /**
     * One-shot timeout armed after a successful room lookup; if activity 4 has not stopped it
     * within 15 seconds, it hangs up with reason 4003.
     */
    private class DialTimer{
    	private final static int TASK_DIAL_TIME_OUT=15; //超时挂断  15 S
    	
    	/**
    	 * stays null until start, so stop needs a prior start; each start makes a new Timer.
    	 */
    	private Timer timer=null;
    	
    	public DialTimer(){	
    	};
    	
    	public void start(){
    		RKCloudLog.d(TAG, "start---dialtimer schedule begin");
    		timer=new Timer();
    		// Runs on the Timer's own thread, not the looper executor; the reason is set before
    		// hangup so the end event reports it.
    		timer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				RKCloudLog.i(TAG, "start---dialtimer schedule run");
    				mHangupReason = 4003;
    				mEngine.hangup(mIaxNo);
    			}
    		}, TASK_DIAL_TIME_OUT*1000);
    		
    		RKCloudLog.d(TAG, "start---dialtimer schedule end");
    	}
    	
    	public void stop(){
    		timer.cancel();
    		RKCloudLog.d(TAG, "stop---dialtimer cancle");
    	}
    }
    /**
     * Non-null only while a timeout is pending; activity 4 and switchToIdle stop it and clear it.
     */
    private DialTimer mDialTimer;
    
    /**
     * mRs and mTcpPort come from the room lookup and are joined as "host:port" for register and
     * realDial.
     */
    private String mRs;
    private int mTcpPort;
    private int mTlsPort;
    /**
     * ICE address and credentials from the room lookup, passed to initMediaServer.
     */
    private String iceServer;
    private String authnm;
    private String authpwd;
    /**
     * Bound to the main looper, so callbacks sent through sendCallStateMessage, member changes and
     * sync parsing run on the UI thread.
     */
    private Handler mHandler = new Handler(RKCloud.getContext().getMainLooper(), new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 is the call state and arg2 the code that goes with it.
			if (msg.what == MSG_WHAT_EVENT_CALL_STATE) {
				if (mCallStateCallBack != null) {
					mCallStateCallBack.onCallStateCallback(msg.arg1, msg.arg2);
				}
			} else if (msg.what == MSG_WHAT_EVENT_USER_STATE) { 
				// Map built by processConfEvent with the keys userName and state.
				HashMap<String, String> params = (HashMap<String, String>) msg.obj;
				
				String userName = params.get("userName");
				int state;
				try {
					// The state is text split out of a conference message; if it is not a number,
					// the event is dropped.
					state = Integer.parseInt(params.get("state"));
				} catch (NumberFormatException e) {
					RKCloudLog.w(TAG, "handleMessage--invalid user state:" + params.get("state"));
					return false;
				}
				processUserChanged(userName, state);
			} else if (msg.what == MSG_WHAT_RK_GET_MEETING_INFO) {
				// A sync still queued after the meeting ends does nothing, because the state is
				// back to 0.
				if (mCurrCallState != 0) {
					syncMeetingInfo();
				}
			} else if (msg.what == MSG_WHAT_RK_PARSE_MEETING_RESULT) {
				String result = (String) msg.obj;
				// Parsing on the main thread also schedules the next sync, which keeps the loop
				// going.
				parseMeetingInfos(result);
			}
			return false;
		}
	});

    /**
     * Parses each pushed message as JSON and keeps those whose type is "INV" and that parseJson
     * turns into a bean; entries that are not valid JSON are printed and skipped.
     */
    private void processRecievedMsgs(List<String> messages) {
        RKCloudLog.d(TAG, "----------processRecievedMsgs--begin----------");
        int size = messages.size();
        List<RKCloudMeetingInvitedInfoBean> meetingMsgs = new ArrayList<RKCloudMeetingInvitedInfoBean>(size);
        String tempMsg;
        for (int i = 0; i < size; i++) {
            tempMsg = messages.get(i);
            try {
                JSONObject originalObj = new JSONObject(tempMsg);
                // getString throws when type is missing, so such a message falls into the catch
                // and is skipped.
                String type = originalObj.getString("type");
                if ("INV".equals(type)) {
                    RKCloudMeetingInvitedInfoBean tempMeetingBean = RKCloudMeetingInvitedInfoBean.parseJson(tempMsg);
                    if (tempMeetingBean != null) {
                        meetingMsgs.add(tempMeetingBean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RKCloudLog.d(TAG, "----------processRecievedMsgs--end----------");
    }
    
    /**
     * 
     * 拨打视频会议电话
     */
    @Override
    public void dial(String roomId, RKCloudMeetingType meetingType, RKCloudVMRslType vmRslType, RKCloudMeetingStateCallBack callback) {
        // Rejects an empty room id, an id over 50 characters or a null callback, and reports state
        // 4 with code 3 if there is a callback to tell.
        if (TextUtils.isEmpty(roomId) || roomId.length() > 50 || callback == null) {
            RKCloudLog.w(TAG, "dial--some params is error.");
            if (callback != null) {
                callback.onCallStateCallback(4, 3);
            }
            return;
        }
        
        // Reported synchronously on the caller's thread as state 4, code 4.
        if (!RKCloud.isSDKInitSuccess()) {
        	RKCloudLog.w(TAG, "dial--SDK has not been initialized.");
        	callback.onCallStateCallback(4, 4);
        	return;
        }

        // A negative call number means the engine is idle; any other value means a call is already
        // using it.
        int preCallNo = mEngine.getCurrentCallno();
        if (preCallNo < 0) {
            
        	// The engine is idle but this manager still holds meeting state, so that state is
        	// reset before it is reused.
        	if (mCurrCallState != 0) { // call id is idle, but curr call state is not idle
                RKCloudLog.w(TAG, String.format("dial--iax is idle, but curr call state is %d, so need to reset call infos.", mCurrCallState));
                switchToIdle();
            }
            
            mMeetingType = meetingType.getMeetingType();
            this.mCallStateCallBack = callback;
            // 生成cid
            mCallId = Util.createNewCallId();
            // State 2 goes straight to the callback with code 4000, on the caller's thread.
            mCurrCallState = 2;
            // 回调通知实时语音SDK连接中
            mCallStateCallBack.onCallStateCallback(mCurrCallState, 4000); 

            // 拨打电话
            mLastDialTime = System.currentTimeMillis();
            // Clears the attendee store so the new meeting starts with no members from the last
            // one.
            mMeetingDao.clearAllDatas();
            // Makes this object the engine listener, so register and state events reach onEvent.
            mEngine.changeListener(this, RKCloud.getContext());
            // The rest happens in the room lookup callback; dial returns before any network reply.
            getRoom(roomId, meetingType, vmRslType);
            return;
        }
        
        // curr state is busy
        int statuscode = mCurrCallState != 0 ? 9 : 8;
        RKCloudLog.w(TAG, String.format("dial--curr time has %s, iaxNo=%d, so return.", mCurrCallState != 0 ? "meeting" : "av call", preCallNo));
        callback.onCallStateCallback(4, statuscode);
    }

    
    @Override
    public long getMeetingProgressTime() {
        // Whole seconds since mStartTime: 125400 ms gives 125; 0 while idle.
        if (mCurrCallState == 0) return 0;
        return ((System.currentTimeMillis() - mStartTime) / 1000);
    }
    
    @Override
    public RKCloudMeetingInfo getMeetingInfo() {
        RKCloudLog.d(TAG, "----------getMeetingInfo--begin----------");
        // Returns null while idle; otherwise a new info object holding the state, extension and
        // type.
        if (mCurrCallState == 0) {
            RKCloudLog.d(TAG, "getMeetingInfo--- mCurrCallState has idle");
            return null;
        }
        
        RKCloudMeetingInfoImpl info = new RKCloudMeetingInfoImpl();
        info.callState = mCurrCallState;
        info.extension = mExtension;
        info.meetingType = meetingType;
       
        RKCloudLog.d(TAG, "----------getMeetingInfo--end----------");
        return info;
    }
    
    @Override
    public Map<String, RKCloudMeetingUserBean> getAttendeeInfos() {
        // Returns a new empty map while idle instead of reading the store.
        if (mCurrCallState == 0) {
            return new HashMap<String, RKCloudMeetingUserBean>();
        }
        return mMeetingDao.queryAllUserBeans();
    }
   
    /**
     * 获取频道信息
     */
    private void getRoom(String roomId,RKCloudMeetingType meetingType,RKCloudVMRslType vmRslType){
        RKCloudLog.d(TAG, "----------getRoom--begin----------");
        this.uiRoomId = roomId;
        this.meetingType = meetingType.getMeetingType();
        // 校验是否存在该会议号，获取加密信息
        getRoomRequest = new Request(MeetingHttpRequestType.MULTI_VOICE_GET_ROOM, RKCloud.getAPIHost(), "/3.0/getRoom.do");

        getRoomRequest.params = new HashMap<String, String>();
        getRoomRequest.params.put("room", roomId);
        getRoomRequest.params.put("uname", RKCloud.getUserName());
        // Type and resolution are sent only for video meetings.
        if (meetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO) {
	        	getRoomRequest.params.put("type", String.valueOf(meetingType.getMeetingType()));
	        	getRoomRequest.params.put("rsltype", String.valueOf(vmRslType.getRslType()));
        }
        
        getRoomRequest.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadProgress(Progress progress) {
            }

            @Override
            public void onThreadResponse(Result result) {
                if (result.getResultCode() == 0) {
            	    JSONObject roomInfoJson = new JSONObject();
                	// JSON errors here are only printed; encryption, media setup and registration
                	// still run with whatever fields were set before the error.
                	try {
	                	JSONObject jsonObject = new JSONObject(result.getJsonResult());
	                	mTlsPort = jsonObject.optInt("tls");
	                	mRs = jsonObject.getString("rs");
	                	mPreFix = jsonObject.getString("prefix");
	                	mMeetingId = jsonObject.getString("room");
	                	// For example, prefix "A" and room "100" give mRoomId "A100".
	                	mRoomId = mPreFix + mMeetingId;
	                	// If the response leaves them out, the tcp port becomes 3046 and ice,
	                	// authnm and authpwd get fixed fallback strings.
	                	mTcpPort = jsonObject.optInt("tcp", 3046);
	                	iceServer = jsonObject.optString("ice", "127.0.0.1:0000");
	                	authnm = jsonObject.optString("authnm", "j");
	                	authpwd = jsonObject.optString("authpwd","j");
	                	roomInfoJson.put("rs", mRs);
	                	roomInfoJson.put("ice", iceServer);
	                	roomInfoJson.put("authnm", authnm);
	                	roomInfoJson.put("authpwd", authpwd);
	                	roomInfoJson.put("prefix", mPreFix);
	                	roomInfoJson.put("room", mMeetingId);
	                	roomInfoJson.put("tls", mTlsPort);
	                	roomInfoJson.put("tcp", mTcpPort);
	                	// The wss port, 4443 when absent, goes only into the encrypted copy.
	                	roomInfoJson.put("wss", jsonObject.optInt("wss", 4443));
                	} catch (JSONException e) {
                		e.printStackTrace();
                	}
                	RKCloudLog.w(TAG, "roomInfo : rs=" + mRs + ", room=" + mMeetingId);
                	// An AES-encrypted copy of these room details is kept in mEncryptlMeetingInfo.
                	mEncryptlMeetingInfo = AESUtils.aesEncrypt(roomInfoJson.toString());
					// Order of steps: configure the media server, set RTCP off, set the caller id,
					// arm the timeout, then register. The register reply comes back later as event
					// type 0.
					mEngine.initMediaServer(iceServer, authnm, authpwd);
                    mEngine.rkcall_media_rtcp(false);
                	mEngine.setcallerid(RKCloud.getUserName(), RKCloud.getUserName());
                    //开启定时器
                    mDialTimer = new DialTimer();
                    mDialTimer.start();
                    mRegid = mEngine.register(mCallId, RKCloud.getUserName(), RKCloud.getPwd() == null ? "12345" : RKCloud.getPwd(), mRs + ":" + mTcpPort);
                    
                } else {
                    // A non-zero result reports state 4 with code 1 through the handler, then
                    // resets.
                    RKCloudLog.w(TAG, "dial--get room error, errorcode:" + result.getResultCode());
                    sendCallStateMessage(4, 1);
                    switchToIdle();
                }
            }
        };
        
        // Sent asynchronously; onThreadResponse runs later.
        RKCloud.multiVoiceRequest(getRoomRequest);
        RKCloudLog.d(TAG, "----------getRoom--end----------"); 
        }
    
    private void syncMeetingInfo() {
        RKCloudLog.d(TAG, "----------syncMeetingInfo--begin----------");
        if (TextUtils.isEmpty(mMeetingId)) {
            return;
        }
        Request getMeetingInfoRequest = new Request(MeetingHttpRequestType.MULTI_VOICE_GET_ROOM_INFO, RKCloud.getAPIHost(), "/3.0/getMeetingInfo.do");
        getMeetingInfoRequest.params = new HashMap<String, String>();
        // Sends the room id as the caller typed it, not the prefixed one.
        getMeetingInfoRequest.params.put("room", uiRoomId);
        getMeetingInfoRequest.mHttpCallback = new HttpCallback() {
            
            @Override
            public void onThreadResponse(Result result) {
                if (result.getResultCode() == 0) {
                    // Ignores a response that arrives after the meeting has gone idle.
                    if (mCurrCallState == 0) return;
                    // parse 
                    RKCloudLog.d(TAG, "syncMeetingInfo-->"+result.getJsonResult());
                    try {
                        JSONObject jsonObject = new JSONObject(result.getJsonResult());
                        // The result field holds a JSON string. It is posted to the main thread
                        // only when its own "result" key is null or missing.
                        String meetingInfo = jsonObject.getString("result");
                        JSONObject jsonFirst = new JSONObject(meetingInfo);
                        if (jsonFirst.isNull("result")) {
                            Message message = mHandler.obtainMessage();
                            message.what = MSG_WHAT_RK_PARSE_MEETING_RESULT;
                            message.obj = jsonObject.getString("result");
                            message.sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public void onThreadProgress(Progress progress) {
            }
        };
        RKCloud.multiVoiceRequest(getMeetingInfoRequest);
        RKCloudLog.d(TAG, "----------syncMeetingInfo--end----------");
    }
    
    /**
     * parse sync meeting info json object and update data
     * 
     * @param meetingInfo
     */
    private void parseMeetingInfos(String meetingInfo) {
        RKCloudLog.d(TAG, "----------parseMeetingInfos--begin----------");
        JSONArray jsonArray;
        List<RKCloudMeetingUserBeanImpl> userBeans = null;
        boolean isContainMyInfo = false;
        int userLen = 0;
        boolean isSucess = true;
        try {
            JSONObject obj = new JSONObject(meetingInfo);
            // A missing "mbs" gives an empty string, which makes JSONArray throw and marks the
            // parse as failed.
            String mbsStr = (obj.has("mbs") ? obj.getString("mbs") : ""); 
            jsonArray = new JSONArray(mbsStr);
            userLen = jsonArray.length();
            if (userLen > 0) {
                JSONObject tempObj;
                userBeans = new ArrayList<RKCloudMeetingUserBeanImpl>(userLen);
                for (int i = 0; i < userLen; i++) {
                    // Any field missing from a member defaults to an empty string or 0.
                    tempObj = new JSONObject(jsonArray.getJSONObject(i).toString());
                    RKCloudMeetingUserBeanImpl userBean = new RKCloudMeetingUserBeanImpl();
                    userBean.uid = (tempObj.has("uid") ? tempObj.getString("uid") : "");
                    userBean.setAttendeeAccount((tempObj.has("un") ? tempObj.getString("un") : ""));
                    userBean.role = (tempObj.has("role")?tempObj.getInt("role"):0);
                    userBean.state = (tempObj.has("ste")?tempObj.getInt("ste"):0);
                    // A ste value of 4 means muted, matching status 4 in processUserChanged.
                    userBean.setMute(4 == userBean.state);
                    
                    // Case-insensitive match on the current user, whose entry goes to the front:
                    // [bob, me, carol] becomes [me, bob, carol].
                    if (userBean.getAttendeeAccount().equalsIgnoreCase(RKCloud.getUserName())) {
                        isContainMyInfo = true;
                        userBeans.add(0, userBean);
                    } else {
                        userBeans.add(userBean);
                    }
                }
            }
        } catch (Exception e) {
            RKCloudLog.w(TAG, "parseMeetingInfos--exception info=" + e.getMessage());
            isSucess = false;
        }
        if (userBeans == null) {
            userBeans = new ArrayList<RKCloudMeetingUserBeanImpl>();
        } 
        
        // 如果userBeans中没有自己的信息，加入自己的信息（用于修复数据）
        if (!isContainMyInfo) {
            RKCloudMeetingUserBeanImpl userBean = new RKCloudMeetingUserBeanImpl();
            userBean.uid = RKCloud.getUserName();
            userBean.setAttendeeAccount(RKCloud.getUserName());
            userBean.role = 0;
            userBean.setMute(mCurrUserIsMute);
            userBeans.add(0, userBean);
        }
        mMeetingDao.syncAllUserInfos(userBeans);
        if(mCallStateCallBack != null) {
            mCallStateCallBack.onConfStateSYNCallBack();
        }
        
        // 安排下一次数据同步，失败时缩短间隔
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_RK_GET_MEETING_INFO, isSucess?TASK_INTERVAL_TIME : 60 * 1000);
        RKCloudLog.d(TAG, "----------parseMeetingInfos--end----------");
    }
    

    /**
     * 成员状态变更通知
     * 
     * @param attendeeInfo
     * @param status
     */
    private void processUserChanged(String attendeeInfo, int status) {
        // Status 1 adds a member with only the account set; 2 deletes the member; 3 and 4 set
        // is_mute to 0 or 1. Any status is then passed to the callback.
        if (1 == status) {
            RKCloudMeetingUserBeanImpl userBean = new RKCloudMeetingUserBeanImpl();
            userBean.setAttendeeAccount(attendeeInfo);
            mMeetingDao.addUser(userBean);
        } else if (2 == status) {
            mMeetingDao.delUser(attendeeInfo);
        } else if (3 == status || 4 == status) {
            ContentValues values = new ContentValues();
            boolean mute = (4 == status);
            values.put("is_mute", (mute ? 1:0));
            mMeetingDao.updateUser(attendeeInfo, values);
            // Records the current user's own mute state for parseMeetingInfos to use later.
            if (attendeeInfo.equalsIgnoreCase(RKCloud.getUserName())) {
                mCurrUserIsMute = mute;
            }
        }
        if(mCallStateCallBack != null) {
            mCallStateCallBack.onConfMemberStateChangeCallBack(attendeeInfo, status);
        }
    }

    /**
     * 发通知
     * 
     * @param type
     * @param state
     */
    private void sendCallStateMessage(int type, int state) {
        // Queued to the main looper, where handleMessage passes arg1 and arg2 to
        // onCallStateCallback.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_WHAT_EVENT_CALL_STATE;
        msg.arg1 = type;
        msg.arg2 = state;
        msg.sendToTarget();
    }

    /**
     * 会议内部资源初始化
     */
    private void switchToIdle() {
        // Resets the meeting state after an end, an error, a stale state in dial, or unInit.
        // mRegid, mCallId and the callback are not touched.
        mExtension = null;
        // Reason 1 stays in place until something sets a new one.
        mHangupReason = 1;
        mCurrCallState = 0;
        mStartTime = 0;
        mIaxNo = -1;
        mRs = null;
        mRoomId = null;
        mMeetingId = null;
        mPreFix = null;

        mCurrUserIsMute = false;
        mEncryptlMeetingInfo = null;
        mMeetingDao.clearAllDatas();
        
        mLastDialTime = 0;
        mLastJoinTime = 0;
        // Cancels a pending timeout so it cannot hang up a later call.
        if (mDialTimer != null) {
            mDialTimer.stop();
            mDialTimer = null;
        }

        // 关闭扬声器
        setAudioMode(false);
        
        // Stops the repeating sync loop.
        mHandler.removeMessages(MSG_WHAT_RK_GET_MEETING_INFO);
    }
    
    /**
     * Runs on the looper executor and stores the returned call number in mIaxNo, which hold and
     * mute need.
     */
    private void realDial(final String roomid, final String rsHost, final String user, final String sdp) {
        RKCloudLog.d(TAG, "----------realDial--begin----------");
        looperExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Arguments: prefixed room, "host:port", "user:password", call id, the fixed
                // "/nortp", and the SDP from event 100.
                mIaxNo = mEngine.dail(roomid, rsHost, user, mCallId, "/nortp", sdp);
                RKCloudLog.d(TAG, String.format("dial--roomid=%s,rsHost=%s,user=%s,cid=%s, iaxno=%s", roomid, rsHost, RKCloud.getUserName(), "/nortp", mIaxNo));
            }
        });
        RKCloudLog.d(TAG, "----------realDial--end----------");
    }
    
    /**
     * Cancels a room lookup still in flight and forgets it.
     */
    private void cancelHttpRequest() {
    		if(getRoomRequest != null) {
    			getRoomRequest.cancelRequest();
    			getRoomRequest = null;
    		}
    }

    /**
     * Cancels the lookup, then asks the engine to hang up with reason 0 on the executor; the
     * teardown itself happens when the engine reports activity 0.
     */
    @Override
    public void hangup() {
        RKCloudLog.d(TAG, "----------hangup--begin----------");
        cancelHttpRequest();
        // 通知语音SDK连接挂断
        looperExecutor.execute(new Runnable() {
            public void run() {
                RKCloudLog.d(TAG, String.format("hangup--iaxno=%s", mIaxNo));
                mHangupReason = 0;
                mEngine.hangup(mIaxNo);
            }
        });
        RKCloudLog.d(TAG, "----------hangup--end----------");
    }
   
    /**
     * Creates the local and remote renderers, gives both to the engine, then puts the smaller
     * capture dimension first or last depending on orientation.
     */
    public void createVideoView() {

        SurfaceViewRenderer localView = new SurfaceViewRenderer(RKCloud.getContext());
        mRemoteSurfaceView  = new SurfaceViewRenderer(RKCloud.getContext());
        
        mEngine.setVideoDisplay(localView, mRemoteSurfaceView);
        
        int tmp = Math.min(mCaptureWidth, mCaptureHeight);
        int tmpMax = Math.max(mCaptureWidth, mCaptureHeight);
        
        // For example, 640 and 480 with ROTATION_90 give width 480 and height 640; any other
        // orientation gives width 640 and height 480.
        if (Surface.ROTATION_90 == mOrientation) {
            mCaptureWidth = tmp;
            mCaptureHeight = tmpMax;
            
        } else {
            mCaptureHeight = tmp;
            mCaptureWidth = tmpMax;
        }
    }
    
    /**
     * mIaxNo is checked before queuing and again on the executor, since it can change in between.
     */
    private void hold(final  boolean holdstatus) {
        if (-1 == mIaxNo) { // Invalid Call ID
            return;
        }
        looperExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (-1 != mIaxNo) { // Invalid Call ID
                    RKCloudLog.d(TAG,  String.format("hold--iaxno=%s, holdstatus=%s", mIaxNo, holdstatus));
                    mEngine.hold(mIaxNo, (holdstatus) ? 1 : 0);
                }
            }
        });
        
    }
    
    @Override
    public void mute(boolean muteStatus, RKCloudMeetingMuteType rkCloudMeetingMuteType) {
        RKCloudLog.d(TAG, "----------mute--begin----------");
        // Audio and All send an audio-mute text command naming the current user, and All also
        // mutes video; Video sends only a video-mute command.
        switch (rkCloudMeetingMuteType) {
        case MEETING_MUTE_TYPE_AUDIO:
        case MEETING_MUTE_TYPE_ALL:
        	
        	// Without a call number nothing is sent, and the request is dropped without a
        	// callback.
        	if (-1 == mIaxNo) { // Invalid Call ID
        		return;
        	}
        	// 语音静音
        	String cid = "";
        	if (muteStatus) {
        		cid = String.format("CNF AMUTE %s", RKCloud.getUserName());
        	} else {
        		cid = String.format("CNF UNAMUTE %s", RKCloud.getUserName());
        	}
        	mEngine.SendText(mIaxNo, cid);
        	RKCloudLog.d(TAG, String.format("mute--mutestatus:%s, cid:%s", muteStatus, cid));
        	
        	if (rkCloudMeetingMuteType == RKCloudMeetingMuteType.MEETING_MUTE_TYPE_ALL) {
        		// 视频静像
        		mEngine.muteVideo(muteStatus);
        	}
        	break;
        case MEETING_MUTE_TYPE_VIDEO:
        	if (-1 == mIaxNo) { // Invalid Call ID
        		return;
        	}
        	String cidV = "";
        	if (muteStatus) {
        		cidV = String.format("CNF VMUTE %s", RKCloud.getUserName());
        	} else {
        		cidV = String.format("CNF UNVMUTE %s", RKCloud.getUserName());
        	}
        	mEngine.SendText(mIaxNo, cidV);
        	RKCloudLog.d(TAG, String.format("vmute--mutestatus:%s, cid:%s", muteStatus, cidV));
        	break;
        default:
            break;
        }
        RKCloudLog.d(TAG, "----------mute--end----------");
    }
    
    /**
     * Moves every engine event onto the looper executor so it is handled in order with hangup and
     * hold. Types: 0 register reply, 1 call state, 4 conference text, 100 SDP for dialing; other
     * types are ignored.
     */
    @Override
    public void onEvent(final int type, final String jsonString) {

        looperExecutor.execute(new Runnable() {
            public void run() {
                RKCloudLog.i(TAG, String.format("onEvent--type=%s, json=%s", type, jsonString));
                switch (type) {
                case 0: {
                    //注册事件处理
                    processRegisterEvent(jsonString);
                    break;
                }
                case 1: {
                    procesStateEvent(jsonString);
                    break;
                }
                case 4:
                    processConfEvent(jsonString);
                    break;
                case 100:
                    // Dials with the server details from the room lookup and the event payload as
                    // the SDP.
                    realDial(mRoomId, mRs + ":" + mTcpPort,  RKCloud.getUserName() + ":" + RKCloud.getPwd(), jsonString);
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    private void processRegisterEvent(String jsonString) {
        RKCloudLog.d(TAG, "----------processRegisterEvent--begin----------");
        if (mCurrCallState == 0) {
            RKCloudLog.d(TAG, "procesStateEvent--current call status has idle.");
            return;
        }
        RKCloudLog.d(TAG, "processRegisterEvent--eventstring=" + jsonString);
        try {
            JSONObject json = new JSONObject(jsonString);
            int recId = json.optInt("id");
            // A register reply with a different id is ignored.
            if (recId != mRegid) {
                RKCloudLog.w(TAG, "recive register event, but register id not equals, recId : " +  recId + ", regId : " + mRegid);
                return;
            }
            int replyCode = json.getInt("reply");
            // On reply 0, a video meeting creates its views, reports state 1 with code 4000
            // directly from this thread and sets low quality. The offer is then created, with
            // video when the type is 2.
            if (replyCode == 0) {
                // create offer
            	
		            if (mMeetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType()) {// video need set resolution
		                createVideoView();
		                mCallStateCallBack.onCallStateCallback(1, 4000);
		                setVideoQuality(RKVMVideoQuality.VIDEO_QUALITY_LOW);
		            }
		            mEngine.createOffer(mMeetingType == 2 ? true : false);
                
            } else {
                // 处理失败，原因
                RKCloudLog.w(TAG, "register failed.");
                // Registration failed: reason 1 is set, and the hangup leads to an end event.
                mHangupReason = 1;
                mEngine.hangup(mIaxNo);
            }
            
        } catch (Exception e) {
            RKCloudLog.e(TAG, "register json error." + e.getMessage(), e);
        }
        
        RKCloudLog.d(TAG, "----------processRegisterEvent--end----------");
    }
    
    private void procesStateEvent(String jsonString) {
    	RKCloudLog.d(TAG, "----------procesStateEvent--begin----------");
    	if (mCurrCallState == 0) {
    		RKCloudLog.d(TAG, "procesStateEvent--current call status has idle.");
    		return;
    	}
    	RKCloudLog.d(TAG, "procesStateEvent--eventcontent=" + jsonString);
    	// Square brackets become ^ and * before parsing; only activity and callNo are read
    	// afterwards.
    	jsonString = jsonString.replace("[", "^").replace("]", "*");  	
    	try {
    		JSONObject jsobj = new JSONObject(jsonString);
    		int activity = jsobj.getInt("activity");
    		// Every state event overwrites mIaxNo with its callNo.
    		mIaxNo = jsobj.getInt("callNo");
    		
    		// Only activities 0 and 4 change the state; any other activity just updates the call
    		// number.
    		switch (activity) {
    		case 0:
    			// Activity 0 means the call ended: cancel any lookup, report state 4 with the
    			// stored reason, and reset.
    			cancelHttpRequest();
    			mCurrCallState = 4;
    			sendCallStateMessage(mCurrCallState, mHangupReason);
    			switchToIdle();
    			break;
    		case 4:
    			// Activity 4 means connected: stop the timeout, switch to call audio, record the
    			// start time, report state 3, and run the first sync 500 ms later.
    			if (null != mDialTimer) { // cancel dial timeout timer
    				mDialTimer.stop();
    				mDialTimer = null;
    			}
    			// 切换通话音频模式
    			setAudioMode(true);
    			mHangupReason = 0;
    			mStartTime = System.currentTimeMillis();
    			mCurrCallState = 3;
    			// send connected message
    			sendCallStateMessage(mCurrCallState, 4000);
				mHandler.sendEmptyMessageDelayed(MSG_WHAT_RK_GET_MEETING_INFO, 500);
    			break;
    		}

    		// 更改状态
    		if (mCurrCallState == 4) {
    			switchToIdle();
    		}

    	} catch (Exception e) {
    		// A malformed event ends the meeting with state 4 and code 1.
    		RKCloudLog.i(TAG, "procesStateEvent--exception info=" + e.getMessage());
    		sendCallStateMessage(4, 1);
    		switchToIdle();
    	}
    	RKCloudLog.d(TAG, "----------procesStateEvent--end----------");
    }
    
    private void processLogEvent(String jsonString) {
         // Logs the engine's log text at info level.
         RKCloudLog.i(TAG, "IAX LOG: " + jsonString);
    }
    
    // process conf event
    private void processConfEvent(String jsonString) {
        RKCloudLog.d(TAG, "----------processConfEvent--begin----------");
        if (mCurrCallState == 0) {
            RKCloudLog.d(TAG, "processConfEvent--current call status has idle.");
            return;
        }
        RKCloudLog.d(TAG, "processConfEvent--content:" + jsonString);
        try {
            JSONObject json = new JSONObject(jsonString);
            // Only text starting with "CNF" is used: "CNF a b c alice 4" gives user "alice" with
            // state "4", which means muted; parts 1 to 3 are not read.
            String msg = json.getString("info");
            if (msg.startsWith("CNF")) {
                String[] strs = msg.split(" ");
                // Text with fewer than six space-separated parts is logged and skipped.
                if (strs.length < 6) {
                    RKCloudLog.w(TAG, "processConfEvent--unexpected content:" + msg);
                    return;
                }
                // Forwarded only when a callback exists, through handler code 2 on the main
                // thread.
                if (mCallStateCallBack != null) { // 回调用户状态变更
                    HashMap<String, String> userMap = new HashMap<String, String>();
                    userMap.put("userName", strs[4]);
                    userMap.put("state", strs[5]);
                    Message sendMsg = mHandler.obtainMessage();
                    sendMsg.what = MSG_WHAT_EVENT_USER_STATE;
                    sendMsg.obj = userMap;
                    mHandler.sendMessage(sendMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RKCloudLog.d(TAG, "----------processConfEvent--end----------");
    }
    
    /**
     * 设置音频模式
     * 
     */
    private void setAudioMode(boolean enabled) {
        // Turning it on sets the speaker off and changes the mode only if it differs from
        // MeetingAudioUtils'; turning it off sets normal mode and the speaker off.
        if (enabled) {
            // close speaker
            mAudioManager.setSpeakerphoneOn(false);
            int mode =MeetingAudioUtils.getAudioMode();
            if (mAudioManager.getMode() != mode) {
                mAudioManager.setMode(mode);
            }
        } else {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
        }
    }
    
    @Override
    public void setVideoQuality(RKVMVideoQuality quality) {
    	// Each level passes a first value of 0, a fixed size (352x288, 640x480 or 1280x720) and a
    	// last value of 8, 15 or 25.
    	switch (quality) {
		case VIDEO_QUALITY_LOW:
            //352 x 288
			mEngine.ConfigVideo(0, 352, 288, 8);
			break;
		case VIDEO_QUALITY_MEDIUM:
			mEngine.ConfigVideo(0, 640, 480, 15);
			break;
		case VIDEO_QUALITY_HIGH:
			mEngine.ConfigVideo(0, 1280, 720, 25);
			break;
		default:
			break;
		}
        
    }
    
    @Override
    public int setCamera(RKMeetingCameraDevice camera) {
        RKCloudLog.d(TAG, "----------setCamera--begin----------");
        // Without camera hardware, the current id comes back unchanged.
        if (!Util.checkCameraHardware()) {
            RKCloudLog.w(TAG, "setCamera--has not camera hardware.");
            return mCameraId;
        }
        RKCloudLog.d(TAG, String.format("setCamera--iaxno=%s,cameraId=%s", mIaxNo, mCameraId));
        // The engine receives the current call number and orientation; the chosen camera is then
        // stored and returned.
        mEngine.SetCamera(mIaxNo, camera.getCamera(), mOrientation);
        RKCloudLog.d(TAG, "----------setCamera--end----------");
        mCameraId = camera.getCamera();
        return mCameraId;
    }

    @Override
    public SurfaceViewRenderer getRemoteRenderer() {
    	return mRemoteSurfaceView;
    }
    
    /**
     * 
     * 单实例
     * 
     * @return RKCloudMeetingManager
     */
    public static synchronized RKCloudMeetingManager getInstance() {
        // Created lazily under the class lock; both accessors share this one instance.
        if (mInstance == null) { mInstance = new RKCloudMeetingManagerImpl(); }
        return mInstance;
    }
    
    public static synchronized RKCloudMeetingManagerImpl getInnerInstance() {
        if (mInstance == null) { mInstance = new RKCloudMeetingManagerImpl(); }
        return mInstance;
    }

    private RKCloudMeetingManagerImpl() {
        // The constructor only takes the engine handle; init does the rest of the setup.
        mEngine = ZaldaViaJNI.getInstance();
    }
    
    /**
     * 
     * 初始化Component
     */
    public void init() {
        // init must run before dial, because it creates the store, the executor and the audio
        // manager.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) RKCloud.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        mMeetingDao = new MeetingDao(RKCloud.getContext());
        
        // init looper executor
        if(looperExecutor != null){
            looperExecutor.requestStop();
        }
        looperExecutor = new LooperExecutor();
        looperExecutor.setName("metting_call_event_dispatcher");
        looperExecutor.requestStart();
        // Uses the front-camera constant when the device has more than one camera.
        mCameraId = getDefaultCameraId();
        // 注册消息监听器
        RKCloud.setMessageCallBack(6, this);
    }
    
    /**
     * Stops the executor and resets state; init must run again before the next meeting.
     */
    public void unInit() {
        if (looperExecutor != null) {
            looperExecutor.requestStop();
            looperExecutor = null;
        }
        switchToIdle();
    }

    @SuppressLint("NewApi")
	private int getDefaultCameraId() {
    	if(!Util.checkCameraHardware()){
			return -1;
		}
    	
    	// Returns the facing constant as the id: front with more than one camera, back otherwise,
    	// and -1 without camera hardware.
    	if (Camera.getNumberOfCameras() > 1) {
    		// default front camera
    		return Camera.CameraInfo.CAMERA_FACING_FRONT;
    	}

    	return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
    
    @Override
    public void onMessageReceive(final ArrayList<String> messages) {
        // Copies the list and processes it on the executor; a null or empty list is ignored.
        looperExecutor.execute(new Runnable() {
            public void run() {
                if (messages != null && messages.size() > 0) {
                    List<String> rkMsgs = new ArrayList<String>();
                    rkMsgs.addAll(messages);
                    processRecievedMsgs(rkMsgs);
                }
            }
        });
    }
}
