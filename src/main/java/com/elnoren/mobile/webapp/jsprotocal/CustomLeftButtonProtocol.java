/*
 * Lets the page replace the title bar's left area. With show 1 it shows a custom icon loaded from
 * a URL, whose tap runs a page-supplied option, or hides both controls if no Android icon is
 * given. Any other value restores the stock back button. The views come from the four-argument
 * constructor or from setView, so one of them must run before handleCall.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.ActivityUtils;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_CUSTOM_LEFTBTN")
public class CustomLeftButtonProtocol extends BaseJsProtocalExecutor {

    /**
     * Null until the view-taking constructor or setView supplies it.
     */
    private Button backButton;
    private ImageView leftIcon;
    private WebAppViewerFragment viewerFragment2;

    public CustomLeftButtonProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Looks up the same two views as setView, but from the given view, and also keeps the fragment
     * to notify when no listener is set.
     */
    public CustomLeftButtonProtocol(Activity activity, View view, WebClient webClient, WebAppViewerFragment viewerFragment2) {
        super(activity, webClient);
        leftIcon = (ImageView) view.findViewById(R.id.ivLeftOper);
        backButton = (Button) view.findViewById(R.id.btnBack);
        this.viewerFragment2 = viewerFragment2;
    }

    @Override
    public void setView(View v) {
        super.setView(v);
        leftIcon = (ImageView) v.findViewById(R.id.ivLeftOper);
        backButton = (Button) v.findViewById(R.id.btnBack);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing "show" reads as 0, which restores the default back button.
            int show = object.optInt("show");
            if (show == 1) {
                JSONObject icon = object.optJSONObject("icon");
                if (icon != null && icon.optJSONObject("android") != null) {
                    JSONObject androidIcon = icon.optJSONObject("android");
                    // If "icon" is present but has no "android" object, the left icon is
                    // hidden, the same as when "icon" is absent.
                    String iconUrl = androidIcon.optString("icon");
                    String iconHdUrl = androidIcon.optString("iconHd");
                    // Screens with a density above 2 get the "iconHd" URL and others get the
                    // "icon" URL; for example, density 3.0 loads iconHd and 2.0 loads icon.
                    float density = activity.getResources().getDisplayMetrics().density;
                    if (density > 2) {
                        ActivityUtils.loadImage(activity, iconHdUrl, leftIcon, 0);
                    } else {
                        ActivityUtils.loadImage(activity, iconUrl, leftIcon, 0);
                    }

                    // Read from the top-level payload, not from the icon object; a tap hands it to
                    // webClient.executeOption.
                    final String option = object.optString("option");
                    leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webClient.executeOption(option);
                        }
                    });
                    leftIcon.setVisibility(View.VISIBLE);
                    // The custom icon takes the back button's place.
                    backButton.setVisibility(View.GONE);
                } else {
                    leftIcon.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                }
            } else {
                leftIcon.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }

            // This runs for every successfully parsed call, whatever "show" was. The listener
            // takes precedence, and viewerFragment2 is only told when no listener is set.
            if (listener != null) {
                listener.setLeftButtonCustomized(true);
                listener.setBackButtonCustomized(true);
            } else if (viewerFragment2 != null) {
                viewerFragment2.setLeftButtonCustomized(true);
                viewerFragment2.setBackButtonCustomized(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
