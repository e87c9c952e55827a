/*
 * Shows the body of one message-center item. onCreate reads the MessageProfile from the "msg"
 * intent extra and looks the body up by id in the local MessageCenterDao. On a miss,
 * loadBodyFromServer() fetches it on a worker thread and posts the result to BodyHandler, which
 * calls showBody() on the main thread. showBody() parses the body as JSON, takes its "content",
 * and hands it to a WebAppViewerFragment as HTML for type 8 or as a URL for type 7.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.android.common.BaseActivity;
import com.gartetor.util.NetworkUtils2;

import org.json.JSONObject;

public class MessageBodyActivity extends BaseActivity {
  private static final String TAG = MessageBodyActivity.class.getSimpleName();

  private MessageProfile profile;
  private MessageCenterDao bodyCache;

  /**
   * Created in onCreate on the main thread, so messages sent from the fetch thread are handled
   * where fragments and toasts may be touched.
   */
  private Handler handler;
  private class BodyHandler extends Handler {
    public static final int MSG_BODY_LOADED = 1;
    public static final int MSG_SHOW_ERROR = MSG_BODY_LOADED + 1;
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case MSG_BODY_LOADED:
        MessageBody body = (MessageBody) msg.obj;
        // A null body is dropped without any message.
        if (body == null) {
          return;
        }
        showBody(body);
        break;
      case MSG_SHOW_ERROR:
        // Error text is shown only when the payload is a String.
        if (msg.obj != null && String.class.isInstance(msg.obj)) {
          Toast.makeText(MessageBodyActivity.this, (String) msg.obj,
              Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_body);
    bodyCache = new MessageCenterDao(this);
    handler = new BodyHandler();
    // The extra must be present, because profile is dereferenced on the very next line.
    profile = (MessageProfile) getIntent().getSerializableExtra("msg");
    MessageBody body = bodyCache.queryBody(profile.getId());
    // Only a cache miss goes to the network; a cached body is shown at once.
    if (body == null) {
      loadBodyFromServer();
    } else {
      showBody(body);
    }
  }

  private void loadBodyFromServer() {
    final String androidID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
        .getDeviceId();
    final String url = ApiUrls.getMessageBodyUrl(this, profile.getId(), androidID);
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The body carries the profile's type id, so showBody() can choose between HTML and URL.
        MessageBody body = new MessageBody();
        body.setCateId(profile.getCategory().getId());
        body.setMsgId(profile.getId());
        body.setTypeId(profile.getTypeid());
        try {
          String content = NetworkUtils2.fetch(url);
          // Every path, failures included, posts a body back, so the screen always ends in
          // showBody().
          if (content == null || content.trim().equals("")) {
            body.setBody("");
            handler.obtainMessage(BodyHandler.MSG_BODY_LOADED, body)
                .sendToTarget();
            return;
          }
          JSONObject result = new JSONObject(content);
          // Any result other than 1 puts the server's errorMsg in place of the body, and that text
          // is not cached.
          if (result.optInt("result", 0) != 1) {
            body.setBody(result.optString("errorMsg", ""));
            handler.obtainMessage(BodyHandler.MSG_BODY_LOADED, body)
                .sendToTarget();
            return;
          }
          JSONObject jmsg = result.optJSONObject("msg");
          if (jmsg == null) {
            body.setBody("");
            handler.obtainMessage(BodyHandler.MSG_BODY_LOADED, body)
                .sendToTarget();
            return;
          }
          String msgNewsBody = jmsg.optString("body", "");
          body.setBody(msgNewsBody);
          // Only non-empty bodies are cached, so an empty one is fetched again the next time the
          // screen opens.
          if (msgNewsBody != null && !msgNewsBody.trim().equals(""))
            bodyCache.insertBody(body);
          handler.obtainMessage(BodyHandler.MSG_BODY_LOADED, body)
              .sendToTarget();
        } catch (Exception e) {
          e.printStackTrace();
          // On an exception the body becomes the loading-failed string, which is not cached.
          body.setBody(getString(R.string.loading_failed));
          handler.obtainMessage(BodyHandler.MSG_BODY_LOADED, body)
              .sendToTarget();
        }
      }
    }).start();
  }

  private void showBody(MessageBody body) {
    try {
      WebViewerParams params = new WebViewerParams();
      params.setTitle(profile.getCategory().getName());
      params.setUseClientTool(1);
      // Body text that is not valid JSON throws here and ends in the catch below, which shows the
      // no-data toast.
      if (body != null && body.getBody() != null
          && !body.getBody().trim().equals("")) {
        JSONObject obj = new JSONObject(body.getBody());
        String content = "";
        if (obj.has("content")) {
          content = obj.getString("content");
        }
        // Any type other than 8 or 7 leaves the viewer with only its title.
        if (body.getTypeId() == 8) {
          params.setHtml(content);
        } else if (body.getTypeId() == 7) {
          params.setUrl(content);
        }
      } else {
        // An empty body queues the toast and still falls through to commit a viewer that has only
        // the title.
        handler.obtainMessage(BodyHandler.MSG_SHOW_ERROR,
            getString(R.string.no_data)).sendToTarget();
      }
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, WebAppViewerFragment.newInstance(params))
          .commit();
    } catch (Exception e) {
      e.printStackTrace();
      handler.obtainMessage(BodyHandler.MSG_SHOW_ERROR,
          getString(R.string.no_data)).sendToTarget();
    }
  }
}
