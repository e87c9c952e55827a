/*
 * Stops projection for the page by passing its param to ClassScreenProjector.stop when a device is
 * connected. Otherwise it shows a toast asking the user to start projecting first.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.projector.classscreenprojector.ClassScreenProjector;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.ToastUtils;
import com.gartetor.ui.WebClient;

@ApiInfo(name = "COURSE_STOP_PROJECTOR")
public class ProjectorStopExecutor extends BaseJsProtocalExecutor {

    public ProjectorStopExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        ClassScreenProjector cSP = ClassScreenProjector.getInstance();
        // Both the singleton and its device must be non-null before stop is called.
        if ((cSP!= null) && (cSP.getDevice() != null)) {
            cSP.stop(param);
        } else {
            ToastUtils.show(activity, "亲，请先投屏之后再点击关闭投屏按钮，谢谢！！");
        }
    }
}
