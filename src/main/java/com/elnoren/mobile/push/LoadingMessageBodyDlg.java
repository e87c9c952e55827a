/*
 * Shows the open_message_body_dlg layout while a MessageDispatcher loads the MessageProfile that
 * PushMessageHandler.buildIntent stores under the "pushMessage" extra, then closes itself when the
 * dispatcher calls onFinished.
 */
package com.elnoren.mobile.push;

import android.os.Bundle;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageDispatcher;
import com.elnoren.mobile.messagecenter.MessageProfile;

public class LoadingMessageBodyDlg extends LegacyActivity {

    private MessageProfile message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.open_message_body_dlg);
    	message = (MessageProfile)getIntent().getSerializableExtra("pushMessage");
        MessageDispatcher dispatcher = new MessageDispatcher(this);
        // The listener is set before loadMessage is called, so it is in place when loading
        // completes.
        dispatcher.setListener(new MessageDispatcher.Callback() {
            @Override
            public void onFinished() {
                finish();
            }
        });
        dispatcher.loadMessage(message);
    }
}
