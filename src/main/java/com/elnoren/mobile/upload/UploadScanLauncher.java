/*
 * Scan-result popup that opens UplaodScanResultActivity instead of the default result screen. It
 * starts that screen for a result with the shared upload request code, so the given context must
 * be an Activity.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.imports.ScanResultPopup;

public class UploadScanLauncher extends ScanResultPopup {

	public UploadScanLauncher(Context context, String scanPath, int fileType) {
		super(context, scanPath, fileType);
	}

	@Override
	protected Intent createResultIntent() {
		return new Intent(context, UplaodScanResultActivity.class);
	}

	@Override
	protected void launchResult(Context context, Intent intent) {
		((Activity)context).startActivityForResult(intent, UplaodScanResultActivity.uploadRequestCode);
	}
	
}
