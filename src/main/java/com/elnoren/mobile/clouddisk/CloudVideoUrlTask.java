package com.elnoren.mobile.clouddisk;

/**
 * Looks up the play address of a video kept on the cloud by its object id: the file state
 * request of CloudFileInfoTask, whose reply carries "download" once "status" is "success".
 */
public class CloudVideoUrlTask extends CloudFileInfoTask {

	public CloudVideoUrlTask(String objectId) {
		super(objectId);
	}

	public void setCallback(Callback callback) {
		setListener(callback);
	}

	public interface Callback extends CloudFileInfoTask.Listener {
	}
}
