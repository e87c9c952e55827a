package com.elnoren.mobile.clouddisk;

/**
 * Choices of the cloud disk source menu (CloudDiskPopupHelper): my cloud disk, the web cloud
 * resources, or a local file. Callers name them either as clicks (onMyCloudClick, ...) or as
 * selections (onCloudDiskSelected, ...); a click hands over to the selection of the same item, so
 * a listener overrides whichever set it uses.
 */
public abstract class CloudDiskMenuListener {

	public void onMyCloudClick() {
		onCloudDiskSelected();
	}

	public void onWebCloudClick() {
		onWebFileSelected();
	}

	public void onLocalFileClick() {
		onLocalFileSelected();
	}

	public void onCloudDiskSelected() {
	}

	public void onWebFileSelected() {
	}

	public void onLocalFileSelected() {
	}
}
