/*
 * Opens SubjectActivity for the CLIENT_SPECIAL_EDIT call. The specialTitle value goes into the
 * title extra and specialId into the id extra.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;


@ApiInfo(name = "CLIENT_SPECIAL_EDIT")
public class SpecialEditAction extends BaseJsProtocalExecutor {


    public SpecialEditAction(Activity activity, WebClient webClient){
		super(activity, webClient);
    
    }


    @Override
    public void handleCall(String jsonDate) {
        
        // An empty payload does nothing. Missing keys become empty strings, and malformed JSON is
        // only logged.
        if(StringUtils3.isEmpty(jsonDate)){
            return;
        }
        
        try {
            JSONObject jo = new JSONObject(jsonDate);
            String specialName = jo.optString("specialTitle");
            String specialId = jo.optString("specialId");
            // A plain startActivity, so nothing is reported back to the page.
            Intent intent = new Intent(activity, SubjectActivity.class);
            intent.putExtra("title",specialName);
            intent.putExtra("id",specialId);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

}
