/*
 * List row that shows one transfer. After inflation it looks up its child views by resource name.
 * setpInfo fills in the title and direction, and updateProgressBar redraws the bar and the size
 * label. A cancel click is routed to the controller by direction, so setpControl and setpInfo must
 * both be called before the button is used.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.bookshelf.wifi.util.NetworkUtils2;

public class ProgressItemView extends LinearLayout {

    private Context       context;

    private TextView      titleView;

    private TextView      directionView;

    private ProgressBar   progressBar;

    private TextView      progressLabel;

    private Button        cancelButton;

    private ProgressInfo  info;

    private TransferListener controller;

    public ProgressItemView(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressItemView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Child views exist only after inflation, so they are looked up here, not in the
        // constructors; the layout must contain btn_cancel for the listener to attach.
        findViews();
        
        cancelButton.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                handleButtonClick();
            }
            
        });
    }

    private void findViews() {
        // Ids are resolved by name at run time through ResourceUtil, so each name must exist in
        // the layout's resources.
        titleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tv_booktitle"));
        directionView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tv_transfer_direction"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getResourceId(context, "id", "pb_progress"));
        progressLabel = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tv_progress"));
        cancelButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "btn_cancel"));
    }

    private void handleButtonClick(){
        
        // Direction 0 calls sendControl, and any other value calls acceptControl, each with the
        // transfer's ssid.
        if(info.getTransfer_direction() == 0){//send
            controller.sendControl(info.getSsid());
        }else{//receive
            controller.acceptControl(info.getSsid());
        }
    }

    public void setpControl(TransferListener controller) {
        this.controller = controller;
    }

    public ProgressInfo getpInfo() {
        return info;
    }

    public void setpInfo(ProgressInfo pinfo) {
        this.info = pinfo;
        
        // book_title is a format string that takes the title as its argument.
        String titleTxt = getResources()
                .getString(ResourceUtil.getResourceId(context, "string", "book_title"), pinfo.getBookTitle());
        titleView.setText(titleTxt);
        
        // setText with an int loads the string resource of that id.
        int dirTxt=info.getTransfer_direction() == 0 ? ResourceUtil.getResourceId(context, "string", "send"):ResourceUtil.getResourceId(context, "string", "accept");
        directionView.setText(dirTxt);
    }

    public void updateProgressInfo(ProgressInfo info){
        updateProgressBar(info.getCurProgress(), info.getBookSize());
    }
    
    public void updateProgressBar(int curProgress,int totalSize){
        // The max is set before the progress, so the value is checked against the new total. For
        // example, 512 of 2048 fills a quarter of the bar, with the label "512.00B/2.00K".
        progressBar.setMax(totalSize);
        progressBar.setProgress(curProgress);
        String progressLabelTxt=NetworkUtils2.formatSize(curProgress)+"/"+NetworkUtils2.formatSize(totalSize);
        progressLabel.setText(progressLabelTxt);
    }
    
}
