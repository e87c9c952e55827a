/*
 * Declares two callback interfaces: UploadAdapterEvents, through which UploadView reports
 * completion, retry, cancel and window attach or detach to its owner, and UploadItemEvents, which
 * item views expose for unbinding and recycling.
 */
package com.elnoren.mobile.upload;

import com.elnoren.upload.entity.UploadFileInfo;

public class UploadCallbacks {
	public static interface UploadAdapterEvents {
		public void notifyComplete(UploadFileInfo uploadFile);
		public void retryUpload(UploadFileInfo uploadFile);
		public void cancelUpload(UploadFileInfo uploadFile);
		public void attachItemView(UploadItemEvents item);
		public void detachItemView(UploadItemEvents item);
	}
	
	public static interface UploadItemEvents {
		public void unbindUpload();
		public void onRecycle();
	}
	
}
