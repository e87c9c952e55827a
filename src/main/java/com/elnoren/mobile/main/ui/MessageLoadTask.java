/*
 * Fetches one URL in the background and parses the body as a TMsg<String> with Gson, passing the
 * pre- and post-execution events to an optional TaskCallback. An empty URL, an empty response or a
 * thrown exception is turned into a TMsg with result 0 and an error message, so the callback gets
 * a message object in those cases too. Call setCallback before executing, since onPreExecute reads
 * the field at that point.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.R;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MessageLoadTask extends MyAsyncTask<String, Void, TMsg<String>> {

     private Context context;
     private TaskCallback callback;

     public MessageLoadTask(Context context) {
          this.context = context;
     }

     public void setCallback(TaskCallback callback) {
          this.callback = callback;
     }

     @Override
     protected void onPreExecute() {
          super.onPreExecute();
          if (callback != null) {
               callback.onPreExecute();
          }
     }

     @Override
     protected TMsg<String> doInBackground(String... params) {
          // Only the first parameter is used, as the URL.
          String url = params[0];
          TMsg<String> msg = null;

          try {
               if (StringUtils3.isEmpty(url)) {
                    return buildErrorMsg(context, null,
                                         context.getString(R.string.exception_url_is_empty));
               }

               String responseData = NetworkUtils2.getContent(url, false);
               // If the task was cancelled while downloading, it ends with a null result and skips
               // the parsing.
               if (isCancelled()) {
                    return null;
               }

               if (StringUtil.isEmpty(responseData)) {
                    return buildErrorMsg(context, null,
                                         context.getString(R.string.exception_data_get_error));

               }

               // Gson needs the generic argument at runtime. TMsg.class alone would erase String,
               // so a ParameterizedType for TMsg<String> is built by hand.
               Type type = newParameterizedType(TMsg.class, String.class);
               msg = (TMsg<String>) GsonHelper.getInstance().fromJson(responseData, type);

               return msg;
          } catch (Exception e) {
               e.printStackTrace();
               return buildErrorMsg(context, e, null);
          }
     }

     /**
      * Result 0 marks failure. When e is given, its message from ActivityUtils is used and msg is
      * ignored; msg is used only when e is null.
      */
     private TMsg<String> buildErrorMsg(Context context, Exception e, String msg) {
          TMsg<String> tMsg = new TMsg<String>();
          tMsg.setResult(0);
          if (e != null) {
               tMsg.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
          } else {
               tMsg.setErrorMsg(msg);
          }

          return tMsg;
     }

     @Override
     protected void onPostExecute(TMsg<String> result) {
          super.onPostExecute(result);
          if (callback != null) {
               callback.onPostExecute(result);
          }
     }

     /**
      * Builds a minimal ParameterizedType with a null owner, which fits a top-level class. For
      * example, newParameterizedType(TMsg.class, String.class) describes TMsg<String>, and the
      * varargs array is returned as is by getActualTypeArguments.
      */
     static ParameterizedType newParameterizedType(Class rawType, Type... typeArguments) {
          return new ParameterizedType() {

               @Override
               public Type[] getActualTypeArguments() {
                    return typeArguments;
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
