/*
 * Closes the page for the CLIENT_EXIT_WEBAPP call and returns RESULT_OK to the activity that
 * started it, with goBack set to true in the result.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

@ApiInfo(name = "CLIENT_EXIT_WEBAPP")
public class ExitWebAppAction extends BaseJsProtocalExecutor {

    public ExitWebAppAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonData) {
        finishWithResult();
    }
    
    public void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("goBack",true);
        // The result has to be set before finish, otherwise it does not reach the caller.
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
