/*
 * Downloads a URL and parses the response body into a TMsgList whose items are of the given class,
 * and never returns null. An empty URL, an unparsed response or any thrown exception each yields a
 * TMsgList with result 0 and an error message from buildErrorResult. Callers check getResult() to
 * tell success from failure.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.FastJsonParser;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.to.TMsgList;

import org.apache.http.HttpEntity;

public class ContactListFetcher<T> {

	private Context context;
	
	public ContactListFetcher(Context ctx) {
		this.context = ctx;
	}
	
	public TMsgList<T> fetchList(String url, final Class clazz)
	{
		if (StringUtil.isEmpty(url)) {
	        return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
	    }
		
		TMsgList<T> result_list = null;
        try{
        	result_list = NetworkUtils2.fetch(url, false, new NetworkUtils2.EntityHandler<TMsgList<T>>(){

				@Override
				public TMsgList<T> handle(int statusCode, HttpEntity entity) {
					// Only statusCode 1 is parsed; any other code returns null, which is then
					// reported as a JSON syntax error.
					if (statusCode == 1) {
			            return FastJsonParser.parseEntity(entity, TMsgList.class, clazz);
			        }
			        return null;
				}});
        	if(result_list == null){
        		result_list = buildErrorResult(context, null, context.getString(R.string.exception_json_syntax));
        	}
        }
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result_list = buildErrorResult(context, e, null);
    	}
		return result_list;
	}
	
	private TMsgList<T> buildErrorResult(Context ctx, Exception e, String msg) {
		TMsgList<T> result = new TMsgList<T>();
		result.setResult(0);
		// An exception's message takes precedence over msg; with neither, the error message is
		// null.
		if (e != null) {
			result.setErrorMsg(ActivityUtils.getExceptionMessage(ctx, e));
		} else {
			result.setErrorMsg(msg);
		}
		return result;
	}
}
