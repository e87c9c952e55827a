/*
 * Callbacks a camera screen implements so its controller can reset or confirm capture state, show
 * a still or a video, and set a tip.
 */
package com.elnoren.camera.view;

import android.graphics.Bitmap;

public interface CameraView {

	public void resetState(int type); // 重置状态

	public void confirmState(int type); // 确认状态

	public void showPicture(Bitmap bitmap, boolean isVertical); // 显示图片

	public void startPreviewCallback(); // 开始相机预览回调

	boolean handlerFoucs(float x, float y);

	void playVideo(Bitmap firstFrame, String url);

	void stopVideo(); // 视频结束

	void setTip(String tip); // 设置提示

}
