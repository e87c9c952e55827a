/*
 * Fetches queued messages from the server in pages and delivers them to per-type callbacks on a
 * separate thread. execute starts at most one fetch thread at a time. That thread posts the
 * request, parses the JSON reply, groups messages by ptype, acks the highest serial and queues the
 * groups. The dispatch thread started in the constructor takes those groups off the queue and
 * delivers them. The page size is 2 to the power getMessagePow, which grows after runs of
 * successes and shrinks or resets on failures; follow-up fetches go through
 * RKCloudImpl.rkCloudHttpKit.getMessage().
 */
package com.calvodor.sdkbase.impl;

import android.content.Context;

import com.calvodor.android.http.CommonHttpParams;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.HttpUtil;
import com.calvodor.sdkbase.util.WakeLockPhone;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetMessage 
{


	private String TAG = getClass().getSimpleName();
	
	private static final int CORE_POOL_SIZE = 1;

	// 待分发的消息，按ptype分组
	private final LinkedBlockingQueue<HashMap<Integer, ArrayList<String>>> messageQueue = new LinkedBlockingQueue<HashMap<Integer, ArrayList<String>>>();

	/** 触发拉取消息，请求服务器2的幂次**/
	private int getMessagePow = MAX_GETMESSAGE_POW;
	
	/** 拉消息成功次数**/
	private int getMessageSucessCount = 0;
	
	/** 重试拉取消息的次数**/
	private int retryCount = 0;
	
	private static final int MAX_RETRYCOUNT = 3;
	
	private static final int MAX_GETMESSAGE_POW = 8;
	
	//保证同一时间只有一个线程（有且只有一个）调用processRequest名这个方法
	private boolean isRunning = false;
	
	private synchronized boolean isRunning() {
		return isRunning;
	}
	
	private synchronized void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	private static GetMessage mRKCLoudGetMessage;
	
	private Context mContext;
	
	private WakeLockPhone wakeLock;

	/**
	 * Counts execute calls since the running fetch thread started; a nonzero value after
	 * processRequest means another fetch was asked for meanwhile.
	 */
	private AtomicInteger getMessageCount = new AtomicInteger(0);
	/*** 构造函数，启动消息分发线程 **/
	private GetMessage(Context context)
	{
		this.mContext = context;
		wakeLock = new WakeLockPhone(this.mContext);
		
		// 启动线程进行分发
		mDispatchMessageThread = new DispatchMessageThread();
		// The dispatch thread lives as long as this singleton and delivers whatever parseMessage
		// queues.
		mDispatchMessageThread.start();
	}
	
	public static GetMessage getInstance(Context context)
	{
		// Only the Context from the first call is kept; later calls get the same instance whatever
		// they pass.
		if (mRKCLoudGetMessage == null)
		{
			mRKCLoudGetMessage = new GetMessage(context);
		}
		return mRKCLoudGetMessage;

	}

	/**获取一次请求服务器的消息数，**/
	public int getCountOfGetMessage()
	{
		// Example: getMessagePow 3 gives 8; the range 0..8 gives page sizes from 1 to 256.
		return (int) Math.pow(2, this.getMessagePow);
	}

	/** 执行拉消息，如果已经在执行的话就不启动新的线程 **/
	public synchronized void execute(Request request)
	{
		// Counted before the running check, so a call that finds a fetch under way is not lost:
		// DoRquestThread sees the count and fetches again.
		this.getMessageCount.incrementAndGet();
		if (!isRunning())
		{
			this.setRunning(true);
			// A fresh thread is made for each fetch; only one exists at a time because isRunning
			// stays true until that thread finishes processRequest.
			Thread mThread = new Thread(new DoRquestThread(request));
			mThread.setName("fetch_message_thread");
			mThread.start();
		}
	}
	
	private void processRequest(Request request)
	{
		// This default result for the request type is kept when the method is not POST, since only
		// POST is sent.
		Result result = new Result(request.type);
		
		HttpResponse httpResp = null;
		
		try
		{
			RKCloudLog.d(TAG, request.url + "/" + "Host=" + request.host.toHostString());
			if (request.method == Request.Method.POST)
			{
				HttpPost httpPost = new HttpPost(request.url);
				HttpParams hp = CommonHttpParams.getInstance().getHttpParams();
				// Socket read timeout is 15 s and connect timeout is 10 s.
				HttpConnectionParams.setSoTimeout(hp, 15 * 1000);
				HttpConnectionParams.setConnectionTimeout(hp, 10 * 1000);

				httpPost.setParams(hp);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Iterator<String> iterator = request.params.keySet().iterator();
				while(iterator.hasNext())
				{
					String key = iterator.next();
					String value = request.params.get(key);
					RKCloudLog.d(TAG, request.url + "/" + key + ":" + value);
					params.add(new BasicNameValuePair(key, value));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpClient httpClient = HttpUtil.getHttpClient(15);
				// Sent to request.host, with request.url as the path.
				httpResp = httpClient.execute(request.host, httpPost);
				
				RKCloudLog.d(TAG, "httpResp.getStatusLine=" + httpResp.getStatusLine());
				result = processHttpResponse(request, httpResp);
			}
		}
		catch (ClientProtocolException e)
		{
			RKCloudLog.w(TAG, "ClientProtocolException -- info=" + e.toString());
			// Result codes used here: 1 for I/O and unexpected errors, 2 for protocol and
			// number-format errors. processHttpResponse adds 3 for an unreadable body and 4 for
			// HTTP 404.
			result.setResultCode(2);
		}
		catch (IOException e)
		{
			RKCloudLog.w(TAG, "IOException -- info=" + e.toString());
			RKCloudLog.w(TAG, String.format("API = %s", request.url));
			
			result.setResultCode(1);
		}
		catch (NumberFormatException e)
		{
			RKCloudLog.w(TAG, "NumberFormatException -- info=" + e.toString());
			result.setResultCode(2);
		}
		catch (Exception e)
		{
			RKCloudLog.w(TAG, "Exception -- info=" + e.toString());
			result.setResultCode(1);
		}
		finally
		{			
			if (httpResp != null)
			{
				RKCloudLog.d(TAG, "close http entity");
				// Runs on success and failure alike, so the entity is closed whenever a response
				// was received.
				HttpUtil.closeHttpEntity(httpResp.getEntity());
			}
		}
		
		result.requesterId = request.requesterId;
		result.arg0 = request.arg0;
		result.arg1 = request.arg1;
		result.obj = request.obj;
		
		// 账号异常的结果码
		if (result.getResultCode() == 1011 || result.getResultCode() == 1999)
		{
			// Account-level error codes are reported to RKCloudImpl before any retry decision.
			RKCloudImpl.httpResponseOnAccountAbnormal(result.getResultCode());
		}
		
		// Without the http kit no follow-up fetch can be issued, so neither the success nor the
		// failure handling runs.
		if(null != RKCloudImpl.rkCloudHttpKit)
		{
			if (result.getResultCode() == 0)
			{
				
				RKCloudLog.d(TAG, "get message sucess, reason=" + result.getResultCode());
				// 拉消息成功的话重置重试次数
				this.retryCount = 0;
				
				this.getMessageSucessCount++;
				// Every fourth consecutive success grows the page by one step. Example: pow 5
				// becomes 6 after four successes, i.e. 32 to 64 messages, capped at pow 8.
				if (this.getMessageSucessCount > 3)
				{
					this.getMessageSucessCount = 0;
					if (this.getMessagePow < MAX_GETMESSAGE_POW)
					{
						this.getMessagePow++;
					}
					RKCloudLog.d(TAG, "get message messageRows=" + this.getMessagePow);
				}
				
				try
				{
					String strJsonResult = result.getJsonResult();
					JSONObject resultObj = new JSONObject(strJsonResult);
					// Expected reply shape is {result:{msg:[...], hasmsg:n}}. A missing result or
					// hasmsg throws JSONException, which turns this into failure code 3.
					JSONObject results = resultObj.getJSONObject("result");
					JSONArray messages = results.optJSONArray("msg");
					int hasMsg = results.getInt("hasmsg");
					
					long maxSerial = 0;
					if (messages != null && messages.length() > 0)
					{
						// 有消息的话， 开始处理
						int count = messages.length();
						RKCloudLog.d(TAG, "get message sucess, message count=" + count);
						
						// 将messages解析成List<JSONObject>，方便下个方法处理
						List<JSONObject> msgs = new ArrayList<JSONObject>(count);
						for (int i = 0; i < count; i++)
						{
							msgs.add(messages.getJSONObject(i));
						}
						
						// 解析list、分发消息、ack、获得最大的serial
						maxSerial = parseMessage(msgs);
						RKCloudLog.d(TAG, "maxSerial = " + maxSerial);
					}
					else
					{
						RKCloudLog.d(TAG, "get message sucess, but get no message.");
					}
					// hasmsg > 0 means the server holds more messages, so another page is
					// requested right away.
					if (hasMsg > 0)
					{
						RKCloudImpl.rkCloudHttpKit.getMessage();
					}
					// Returning here skips the failure handling below; a JSONException instead
					// falls through to it with code 3.
					return;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					result.setResultCode(3);
				}
				
			}
			
			// Any result other than a parsed success breaks the run of successes.
			this.getMessageSucessCount = 0;
			// 拉消息失败的话
			if (result.getResultCode() == 2 || result.getResultCode() == 1
					|| result.getResultCode() == 3)
			{
				// Example of the step-down: pow 8 falls to 0 (page size 1), and pow 5 falls to 4
				// (page 16). At pow 0 up to three more retries run; after that all counters reset
				// and no retry is sent. Codes other than 1, 2 and 3, such as 4 for HTTP 404, end
				// here with no retry.
				RKCloudLog.d(TAG, "get message fail, reason=" + result.getResultCode());
				
				// 拉消息池大小最大值的时候失败，池大小=0，立刻重试
				if (this.getMessagePow == MAX_GETMESSAGE_POW)
				{
					this.getMessagePow = 0;
					RKCloudLog.d(TAG, "getMessagePow = " + this.getMessagePow);
					RKCloudImpl.rkCloudHttpKit.getMessage();
				}
				
				// 池大小>0的时候，池大小--，立刻重试
				else if (this.getMessagePow != 0)
				{
					this.getMessagePow--;
					RKCloudLog.d(TAG, "get message messageRows=" + this.getMessagePow);
					RKCloudImpl.rkCloudHttpKit.getMessage();
				}
				// 池大小=0的时候，失败3次后不再重试，并重置计数
				else if (this.retryCount < MAX_RETRYCOUNT)
				{
					RKCloudLog.d(TAG, "get message retry times < " + MAX_RETRYCOUNT + " do retry get message.");
					this.retryCount++;
					RKCloudImpl.rkCloudHttpKit.getMessage();
				}
				else
				{
					// 重置所有计数
					RKCloudLog.d(TAG, "get message retry times > " + MAX_RETRYCOUNT + " reset all params.");
					this.retryCount = 0;
					this.getMessagePow = 0;
					this.getMessageSucessCount = 0;
				}
				
			}
		}
		
	}
	
	/**
	 * Groups the parsed messages by ptype, queues the groups for dispatch and acks the largest sl
	 * seen. It returns that serial, or 0 when no entry had a readable sl. Example: entries with sl
	 * 12, 15 and 13 give maxSerial 15, which is acked, and stored if the stored max is below 15.
	 */
	private synchronized long parseMessage(List<JSONObject> messages)
	{
		long oldsl = RKCloudImpl.config.getLong("key_max_message_id", 0);
		long maxSerial = 0;
		
		// 解析数据
		HashMap<Integer, ArrayList<String>> dispatchMap = new HashMap<Integer, ArrayList<String>>();
		for (JSONObject message : messages)
		{
			try
			{
				// A bad entry, including a non-numeric sl or ptype, is skipped by the catches below.
				long serial = Long.parseLong(message.getString("sl"));
				if (serial > maxSerial)
				{
					maxSerial = serial;
				}
				
				// 后台提供的分发标示
				int ptype = Integer.parseInt(message.getString("ptype"));
				
				ArrayList<String> listToDispatch = dispatchMap.get(ptype);
				if (listToDispatch == null)
				{
					listToDispatch = new ArrayList<String>();
					dispatchMap.put(ptype, listToDispatch);
				}
				
				// The whole JSON entry is passed on as text, in reply order within its ptype.
				listToDispatch.add(message.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			
		}
		
		// 如果有数据要分发，则放进队列里面
		if (dispatchMap.size() > 0)
		{
			RKCloudLog.d(TAG, "have new message to add queue");
			// The dispatch thread picks the batch up asynchronously, so callbacks may run after
			// this method returns.
			messageQueue.add(dispatchMap);
		}

		if (0 != maxSerial)
		{
			// 更新本地记录的最大消息serial
			if(oldsl < maxSerial)
			{
				RKCloudLog.d(TAG, "mMsgMaxSerialNum < maxSerial:maxSerial=" + maxSerial);
				RKCloudImpl.config.put("key_max_message_id", maxSerial);
			}
			// The ack is sent whenever maxSerial is nonzero, even when it does not exceed the
			// stored value.
			RKCloudImpl.rkCloudHttpKit.ackMessage(maxSerial);
			RKCloudLog.d(TAG, "ackMessage serial=" + maxSerial);
		}
		else
		{
			RKCloudLog.d(TAG, "ackMessage serial= 0 ");
		}
		
		return maxSerial;
	}
	
	
	/** 处理请求响应**/
	private Result processHttpResponse(Request reqMsg, HttpResponse httpResp)
	{
		Result result = new Result(reqMsg.type);
		
		int statusCode = httpResp.getStatusLine().getStatusCode();
		// Only a 200 response yields a JSON body. A 404 maps to 4 and every other status to 1;
		// processRequest retries code 1 but not code 4.
		if (HttpStatus.SC_OK == statusCode)
		{
			try
			{
				// The body is read as UTF-8 text; any read failure maps to code 3.
				String strJsonResult = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
				
				RKCloudLog.i(TAG, reqMsg.url + " : " + strJsonResult);
				
				result.setJsonResult(strJsonResult);
				
			}
			catch (UnsupportedEncodingException e)
			{
				RKCloudLog.e(TAG, "processHttpResponse -- UnsupportedEncodingException info=" + e.getMessage(), e);
				result.setResultCode(3);
			}
			catch (IllegalStateException e)
			{
				RKCloudLog.e(TAG, "processHttpResponse -- IllegalStateException info=" + e.getMessage(), e);
				result.setResultCode(3);
			}
			catch (IOException e)
			{
				result.setResultCode(3);
				RKCloudLog.e(TAG, "processHttpResponse -- IOException info=" + e.getMessage(), e);
			}
		}
		else if (HttpStatus.SC_NOT_FOUND == statusCode)
		{
			result.setResultCode(4);
		}
		else
		{
			result.setResultCode(1);
		}
		
		RKCloudLog.d(TAG, String.format("%s/result=%s", result.type, result.getResultCode()));
		
		return result;
		
	}
	
	class DoRquestThread implements Runnable
	{
		
		private Request request;
		
		public DoRquestThread(Request request)
		{
			this.request = request;
		}
		
		@Override
		public void run()
		{
			// Both early returns clear isRunning so that a later execute can start a new thread.
			if (this.request == null)
			{
				RKCloudLog.w(TAG, "getMessage request is null.");
				setRunning(false);
				return;
			}
			
			if (this.request.host == null)
			{
				RKCloudLog.w(TAG, "getMessage request.host is null.");
				setRunning(false);
				return;
			}
			RKCloudLog.d("DoRquestThread", String.format("start new DoRquestThread url=%s", this.request.host.getHostName() + this.request.url));
			// The wake lock is held across the network call and released in finally, even if
			// processRequest throws.
			wakeLock.wake();
			try
			{
				// Reset before processing so that only execute calls made during this fetch are
				// counted. Example: two calls arrive while the request is in flight, the count is
				// 2, and one more getMessage is issued.
				getMessageCount.set(0);
				processRequest(this.request);
				// Cleared before the follow-up check so that a fetch started after this point is
				// not blocked by the running flag.
				setRunning(false);
				
				if (getMessageCount.get() > 0)
				{
					if(null != RKCloudImpl.rkCloudHttpKit)
					{
						RKCloudImpl.rkCloudHttpKit.getMessage();
					}
				}
			}
			finally
			{
				wakeLock.release();
			}

		}
		
	}
	
	public void interuptAllRequest()
	{
	}
	
	private DispatchMessageThread mDispatchMessageThread;
	private class DispatchMessageThread extends Thread
	{
		
		DispatchMessageThread()
		{
			super("DispatchMessageThread");
		}
		
		@Override
		public void run()
		{
			super.run();
			
			try
			{
				while (!this.isInterrupted())
				{
					// Waits for a batch with a timeout; a null return just loops back to check the
					// interrupt flag.
					final HashMap<Integer, ArrayList<String>> message = messageQueue.poll(5000, TimeUnit.SECONDS);
					if (message != null)
					{
						RKCloudLog.d(TAG, "have new message to dispatch");
						Iterator<Map.Entry<Integer, ArrayList<String>>> iterator = message.entrySet().iterator();
						while (iterator.hasNext())
						{
							Map.Entry<Integer, ArrayList<String>> item = iterator.next();
							final int type = item.getKey().intValue();
							final ArrayList<String> messages = item.getValue();

							final HashMap<Integer, RKCloud.MessageCallBack> messageCallBackMap = RKCloudImpl.getMessageCallBacks();
							// Types with no registered callback are dropped; the callbacks run on
							// this dispatch thread.
							if (messageCallBackMap.get(type) != null)
							{
								messageCallBackMap.get(type).onMessageReceive(messages);
							}

						}
					}
				}
			}
			catch (InterruptedException e)
			{
				// An interruption during the wait ends the thread, and nothing here restarts it.
				RKCloudLog.e(TAG, e.toString(), e);
			}
		}
	}

}
