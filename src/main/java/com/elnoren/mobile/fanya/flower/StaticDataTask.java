/*
 * Fetches static score data for each member off the main thread. The caller sets the members and a
 * callback, then runs the task with the URL as its only param. requestStaticData serializes the
 * members into a JSON "data" parameter and sends it. parseStaticData turns the reply's "data"
 * object into one MoocStaticData for each key, each with its array of items. Every failure comes
 * back as result 0 with a message rather than as an exception.
 */
package com.elnoren.mobile.fanya.flower;

import android.content.Context;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.flower.model.MoocMemberItem;
import com.elnoren.mobile.fanya.flower.model.MoocParam;
import com.elnoren.mobile.fanya.flower.model.MoocStaticData;
import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataListNew;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDataTask extends MyAsyncTask{
	
	private Context context;
	private TaskCallback callback;
	/**
	 * Read by buildRequestJson on the background thread, so it has to be set before execute.
	 */
	private List<MoocMemberItem> members; 
	private List<NameValuePair> requestParams;

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((TDataListNew<MoocStaticData>) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return requestStaticData((String[]) params);
	}

	public StaticDataTask(Context context) {
		this.context = context;
	}
	
	public void setMembers(List<MoocMemberItem> members) {
		this.members = members;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(callback != null){
			callback.onPreExecute();
		}
	}
		
	/**
	 * params[0] is the URL; any further params are ignored.
	 */
	protected TDataListNew<MoocStaticData> requestStaticData(String... params){
		if(params == null || params.length <= 0){
			TDataListNew<MoocStaticData> result = new TDataListNew<MoocStaticData>();
			result.setResult(0);
			result.setMsg("参数为空");
			return result;
		}
		
		try {
			String url = params[0];
			// The member list is wrapped in a MoocParam and serialized by Gson into the value of
			// the single "data" parameter.
			String json = buildRequestJson();
			String path = NetworkUtils2.request(url, 
					ApiUrls.buildParams(new String[]{"data"},
					new String[]{json}));
			if(StringUtil.isEmpty(path)){
				return buildErrorMsg(context, null, context.getString(R.string.exception_data_is_empty));
			}
			return parseStaticData(path);
			
		} catch (Exception e) {
			// Because e is non-null here, the message comes from ActivityUtils and the resource
			// text is not used.
			return buildErrorMsg(context, e, context.getString(R.string.exception_data_is_empty));
		} 
	}
	
	private TDataListNew<MoocStaticData> buildErrorMsg(Context context, Exception e, String errorMsg){
		TDataListNew<MoocStaticData> result = new TDataListNew<MoocStaticData>();
		result.setResult(0);
		if(e != null){
			result.setMsg(ActivityUtils.getErrorMessage(context, e));
		}else{
			result.setMsg(errorMsg);
		}
		return result;
	}
	
	private String buildRequestJson(){
		MoocParam params = new MoocParam();
		params.setData(members);
		return GsonHelper.getInstance().toJson(params);
	}
	
	/**
	 * A reply of {"result":1,"data":{"u1":[{"id":5,"score":10}]}} gives one MoocStaticData with
	 * uid "u1" and one item with id 5 and score 10; other item fields default to 0 or "".
	 */
	private TDataListNew<MoocStaticData> parseStaticData(String response){
		TDataListNew<MoocStaticData> result = new TDataListNew<MoocStaticData>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int resultFlag = jsonObject.optInt("result");
			result.setResult(resultFlag);
			if(resultFlag == 1){
				// If "data" is missing, optJSONObject returns null and the next line throws, which
				// the catch turns into the parse-error result.
				JSONObject dataItems = jsonObject.optJSONObject("data");
				Iterator<String> it = dataItems.keys();
				List<MoocStaticData> data = new ArrayList<MoocStaticData>();
				while (it.hasNext()) {
					MoocStaticData staticData = new MoocStaticData();
					String key = it.next();
					// A value that is not an array throws here and fails the whole parse.
					JSONArray itemsData = dataItems.getJSONArray(key);
					List<MoocStaticDataItem> items = new ArrayList<MoocStaticDataItem>();
					for(int i=0;i<itemsData.length();i++){
						MoocStaticDataItem item = new MoocStaticDataItem();
						JSONObject itemData = itemsData.getJSONObject(i);
						item.setId(itemData.optInt("id"));
						item.setAddScore(itemData.optInt("addScore"));
						item.setScore(itemData.optInt("score"));
						item.setType(itemData.optInt("type"));
						item.setUid(itemData.optString("uid"));
						item.setClassId(itemData.optString("classId"));
						items.add(item);
					}
					staticData.setDataItems(items);
					staticData.setUid(key);
					data.add(staticData);
				}
				
				result.setData(data);
			}else{
				String msg = jsonObject.optString("msg");
				result.setMsg(msg);
			}
			
		} catch (Exception e) {
			// Forces result back to 0 even if resultFlag was already stored before the failure.
			result.setResult(0);
			result.setMsg("数据解析出错");
		}
		
		return result;
	}

	protected void onPostExecute(TDataListNew<MoocStaticData> result) {
		super.onPostExecute(result);
		if(callback != null){
			callback.onPostExecute(result);
		}
	}
	
	/**
	 * Builds a ParameterizedType from a raw type and its type arguments, with no owner type. For
	 * example, rawType List.class with argument MoocStaticData.class describes
	 * List<MoocStaticData>.
	 */
	static ParameterizedType parameterizedTypeOf(final Class<?> rawType,
            final Type... actualTypeArguments) {
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return actualTypeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
