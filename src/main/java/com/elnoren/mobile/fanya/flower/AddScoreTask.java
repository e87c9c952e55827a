/*
 * Runs the add-score request off the main thread. doInBackground passes the string params to
 * requestAddScore, which sends them with NetworkUtils2.request and turns the JSON reply into a
 * TMsg holding result and msg. Every failure is returned as a TMsg with result 0 and a message
 * rather than thrown. onPreExecute and onPostExecute forward to the optional TaskCallback.
 */
package com.elnoren.mobile.fanya.flower;

import android.content.Context;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;

import org.json.JSONObject;

public class AddScoreTask extends MyAsyncTask{
	
	private Context context;
	private TaskCallback callback;
	
	public AddScoreTask(Context context) {
		this.context = context;
	}
	
	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The framework hands over a plain Object; the cast sends it to the typed overload below.
		onPostExecute((TMsg<String>) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast holds when execute is given a String[], as FlowerManager.addScore does.
		return requestAddScore((String[]) params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(callback != null){
			callback.onPreExecute();
		}
	}
		
	/**
	 * Expects five strings in order: method, type, uid, classId, rcode. Fewer than five throws
	 * inside the try and comes back as the error message for that exception.
	 */
	protected TMsg<String> requestAddScore(String... params){
		// With no params, no request is made and a fixed message is returned with result 0.
		if(params == null || params.length <= 0){
			TMsg<String> result = new TMsg<String>();
			result.setResult(0);
			result.setMsg("参数为空");
			return result;
		}
		try {
			String url = ApiUrls.getAddScoreUrl();
			String method = params[0];
			String type = params[1];
			String uid = params[2];
			String classId = params[3];
			String rcode = params[4];
			
			// Names and values pair by position. The first name carries method, and the last carries
			// rcode.
			String path = NetworkUtils2.request(url, 
					ApiUrls.buildParams(new String[]{"naddScore", "type", "uid", "classId", "rcode"},
							new String[]{method, type, uid, classId, rcode}));
			// An empty reply gives result 0 with the data-empty string resource.
			if(StringUtil.isEmpty(path)){
				return buildErrorMsg(context, null, context.getString(R.string.exception_data_is_empty));
			}
			return parseResponse(path);
			
		} catch (Exception e) {
			// Because e is non-null here, the message comes from ActivityUtils and the resource
			// text is not used.
			return buildErrorMsg(context, e, context.getString(R.string.exception_data_is_empty));
		} 
		
	}
	
	/**
	 * result is always 0; msg is taken from the exception when there is one, otherwise from
	 * errorMsg.
	 */
	private TMsg<String> buildErrorMsg(Context context, Exception e, String errorMsg){
		TMsg<String> result = new TMsg<String>();
		result.setResult(0);
		if(e != null){
			result.setMsg(ActivityUtils.getErrorMessage(context, e));
		}else{
			result.setMsg(errorMsg);
		}
		return result;
	}
	
	/**
	 * optInt gives 0 and optString gives "" for missing keys, so {"msg":"x"} becomes result 0 with
	 * msg "x", and {"result":1,"msg":"ok"} becomes result 1. Text that is not JSON gives result 0
	 * with a fixed parse-error message.
	 */
	private TMsg<String> parseResponse(String response){
		TMsg<String> result = new TMsg<String>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			result.setResult(jsonObject.optInt("result"));
			result.setMsg(jsonObject.optString("msg"));
		} catch (Exception e) {
			result.setResult(0);
			result.setMsg("数据解析出错");
		}
		
		return result;
	}

	/**
	 * Calls super first, then passes the same TMsg to the callback.
	 */
	protected void onPostExecute(TMsg<String> result) {
		super.onPostExecute(result);
		if(callback != null){
			callback.onPostExecute(result);
		}
	}
}
