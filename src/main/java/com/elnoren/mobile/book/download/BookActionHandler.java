/*
 * Implements the bookshelf bridge callbacks by routing them to this app's login session, its
 * activities and the download helpers. Most methods either read the current LoginSession or start
 * an activity, casting the Context to Activity for transitions or result codes. Scan handling
 * keeps state: removeBook may hold a scanned code in pendingScanCode until handleActivityResult
 * sees request 992 succeed. Both depend on the AccountBinder that onBinderConnected stores and
 * disconnectService drops. Download lookups go through BookDownloadTask, which reads records saved
 * by addShelfBook, and failures go to one lazily built DownloadErrorHandler that keeps its counts
 * across calls.
 */
package com.elnoren.mobile.book.download;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.bookshelf.BookshelfBridge;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.error.NoMemoryException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.download.db.DownloadAssistDao;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.feedback.FeedbackMessage;
import com.elnoren.mobile.group.GroupResourceUtil;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.AutoLoginActivity;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.AppConstants;
import com.gartetor.bookstore.database.LoginInfoDao;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.Logger2;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.PatternUtils;
import com.gartetor.util.ToastUtils;
import com.google.zxing.client.android.CaptureActivity2;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;

public class BookActionHandler implements BookshelfBridge {
	private static final String TAG = BookshelfBridge.class.getSimpleName();
	/**
	 * Scanned text waiting for a login result; removeBook sets it and handleActivityResult replays
	 * and clears it.
	 */
	private String pendingScanCode;
	/**
	 * Null until onBinderConnected receives an AccountBinder, and null again after
	 * disconnectService; removeBook and isImportEnabled both branch on null.
	 */
	private AccountService.AccountBinder accountServiceBinder;
	/**
	 * Built on the first onBookError and then reused, so its error counts, alert time and dialogs
	 * carry over between failures.
	 */
	private DownloadErrorHandler downloadErrorHandler;

	@Override
	public void onBookLoaded(Context context, Book book, TaskCallback2 callback) {
		// The ssid goes in as the task's only String parameter; the task resolves the download
		// link in the background and hands the string, or null, to callback once.
		BookDownloadTask downloadTask = new BookDownloadTask();
		downloadTask.setCallback(callback);
		downloadTask.setAssistDb(DownloadAssistDao.getInstance(context));
		downloadTask.execute(new String[]{String.valueOf(book.getSsid())});
	}

	@Override
	public void openBook(Context context, String bookUuid) {
		Logger2.logWithTag(TAG, "" + bookUuid);
		List<OpdsLoginInfo> opdsLoginInfos = LoginInfoDao.getInstance(context).getAllLogins();
		for (OpdsLoginInfo opdsLoginInfo : opdsLoginInfos) {
			// Each saved login is matched by its main URL from the first dot on, e.g. "aa.bb"
			// gives ".bb"; every match overwrites the shared static credentials, so the last
			// matching login wins, and with no match the credentials stay unchanged.
			int index = opdsLoginInfo.getMainUrl().indexOf(".");
			if (bookUuid.contains(opdsLoginInfo.getMainUrl().substring(index))) {
				AppConstants.opdsUsername = opdsLoginInfo.getUsername();
				AppConstants.opdsPassword = opdsLoginInfo.getPassword();
			}
		}
	}
	
	@Override
	public String getUserId(Context context) {
		return LoginSession.getInstance(context).getUser().getId();
	}

	@Override
	public String getSchoolName(Context context) {
		// Returns the unit's id, which buildFeedbackMessage reports as schoolId.
		return LoginSession.getInstance(context).getUnit().getId();
	}

	@Override
	public String getCookie(Context context) {
		return LoginSession.getInstance(context).getUser().getRealName();
	}

	@Override
	public void syncShelf(Context context) {
		// context must be an Activity, because the transition call below casts it.
		Intent intent = new Intent(context, BookStoreActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void launchIntent(Context context, Intent intent) {
		// Retargets the caller's intent to FileUploadActivity, keeping its action and extras but
		// replacing any component already set.
		intent.setClass(context, FileUploadActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void refreshShelf(Context context) {
		// Opens the scanner under request code 991; handleActivityResult here only reacts to 992.
		Intent intent = new Intent(context, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 991);
		activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	@Override
	public void removeBook(Context context, String scanResult) {
		// The same loading intent serves machine codes and ISBN codes, with the raw scanned text
		// in "CaptureIsbn".
		Intent intent = new Intent(context, CaptureISBNLoading.class);
		intent.putExtra("CaptureIsbn", scanResult);

		// The marker check comes before the URL check, so text that contains either marker goes to
		// the loading screen under 993 even if it is also a URL.
		if (scanResult.contains("BORROWMACHINE:") || scanResult.contains("GEDE:")) {
			((Activity) context).startActivityForResult(intent, 993);
		} else if (StringUtils3.isUrl(scanResult)) {
			Intent intent72 = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(scanResult);
			intent72.setData(uri);
			context.startActivity(intent72);
		} else {
			if (PatternUtils.extractIsbn(scanResult) != null) {
				// The loading screen opens directly only when a binder is bound and loginIfNeeded
				// returns false; with no binder, or when it returns true, the code is kept for
				// request 992.
				if (accountServiceBinder != null && !accountServiceBinder.loginIfNeeded(context, 992, 1)) {
					context.startActivity(intent);
				} else {
					// handled again in handleActivityResult once the login returns
					pendingScanCode = scanResult;
				}
			} else {
				// Text that is not a machine code, a URL or an ISBN gets only a toast.
				ToastUtils.showToast(context, R.string.scan_result_cannot_process);
			}
		}
	}

	@Override
	public boolean isImportEnabled(Context context, int requestCode) {
		if (accountServiceBinder != null) {
			// Gives the binder's login check for this request code; when no service is bound the
			// answer is false.
			return accountServiceBinder.checkLogin(context, requestCode);
		} else {
			Log.i(TAG, "loginServiceBinder == null");
			return false;
		}
	}

	@Override
	public boolean isLoggedIn(Context context) {
		return LoginSession.getInstance(context).isLoggedIn();
	}

	@Override
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only request 992 with RESULT_OK replays the kept code; any other result leaves
		// pendingScanCode in place for a later successful 992.
		if (requestCode == 992) {
			if (resultCode == Activity.RESULT_OK) {
				if (pendingScanCode != null) {
					removeBook(activity, pendingScanCode);
					// Cleared after the replay, so each kept code is replayed at most once.
					pendingScanCode = null;
				}
			}
		}
	}

	@Override
	public void connectService(Context context, ServiceConnection connection) {
		// Flag 0 leaves out BIND_AUTO_CREATE, so this binding does not create AccountService; it
		// connects only while the service is running.
		context.bindService(new Intent(context, AccountService.class), connection, 0);
	}

	@Override
	public void disconnectService(Context context, ServiceConnection connection) {
		// A null connection is ignored and the binder is kept; otherwise the binder is cleared, so
		// later scans and import checks see no login service.
		if (connection != null) {
			context.unbindService(connection);
			accountServiceBinder = null;
		}

	}

	@Override
	public void onBinderConnected(IBinder service) {
		if (service != null) {
			// Binders of any other type are ignored, and an earlier binder stays in place.
			if (service instanceof AccountService.AccountBinder) {
				accountServiceBinder = (AccountService.AccountBinder) service;
			}
		}
	}

	@Override
	public void onBookError(Context context, Book book, Throwable t) {
		if (downloadErrorHandler == null) {
			downloadErrorHandler = new DownloadErrorHandler();
		}

		downloadErrorHandler.handleDownloadError(context, book, t);
	}

	@Override
	public void launchForResult(Context context, Intent intent, int requestCode) {
		intent.setClass(context, ContentSearchActivity.class);
		intent.putExtra("channel", 8);
		// A requestCode of -1 or less starts the search without a result; 0 and above go through
		// startActivityForResult. Both paths need an Activity context.
		if (requestCode > -1) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
		((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}

	@Override
	public void addBook(Context context, String resourceId, String resourceTitle, String resourceType) {
		// resourceType "1", "2" and "3" map to the three group types; any other value keeps the
		// primary default, so it behaves like "1".
		String groupType = GroupResourceUtil.GROUP_TYPE_PRIMARY;
		if (StringUtils3.isEqual(resourceType, "1")) {
			groupType = GroupResourceUtil.GROUP_TYPE_PRIMARY;
		}else if (StringUtils3.isEqual(resourceType, "2")) {
			groupType = GroupResourceUtil.GROUP_TYPE_SECONDARY;
		}else if (StringUtils3.isEqual(resourceType, "3")) {
			groupType = GroupResourceUtil.GROUP_TYPE_TERTIARY;
		}
		startTopicList(context, resourceId, resourceTitle, groupType);
	}

	@Override
	public void addShelfBook(Context context, int unitId, String dxNumber, String ssid, String d) {
		// Saves what BookDownloadTask later needs to build the detail URL for this ssid; unitId is
		// stored as its decimal string, e.g. 42 becomes "42".
		DownloadAssistDao assistDao = DownloadAssistDao.getInstance(context.getApplicationContext());
		BookDownloadAssistInfo assistInfo = new BookDownloadAssistInfo();
		assistInfo.setDxNumber(dxNumber);
		assistInfo.setSsId(ssid);
		assistInfo.setUnitId(String.valueOf(unitId));
		assistInfo.setExtraInfo(d);

		// Only the first record per ssid is kept; later calls with the same ssid are dropped
		// rather than overwriting it.
		if (!assistDao.hasSsid(ssid)) {
			assistDao.save(assistInfo);
		}
	}

	@Override
	public int getBookSource(Context context) {
		UnitInfo unitInfo = LoginSession.getInstance(context).getUnit();
		// An empty or null dxfid gives -1; otherwise the text must be a decimal integer, or
		// Integer.parseInt throws NumberFormatException.
		if (TextUtils.isEmpty(unitInfo.getDxfid())) {
			return -1;
		} else{
			return Integer.parseInt(unitInfo.getDxfid());
		}
	}

	@Override
	public void startScan(Activity activity, int requestCode) {
		// Starts auto-login for account type 1 with that account's stored loginUrl extra; the
		// result comes back under the caller's requestCode.
		startAutoLogin(activity, "", requestCode, 1, LoginSession.getInstance(activity).getAccountInfoByType(1).getStringExtra("loginUrl"));
	}

	@Override
	public void switchUser(String accountName) {
	}

	private void startAutoLogin(Context context, String msg, int requestCode, int loginType, String loginUrl) {
		Intent intent = new Intent(context, AutoLoginActivity.class);
		intent.putExtra("accountType", loginType);
		intent.putExtra("loginUrl", loginUrl);
		intent.putExtra("loadingMsg", msg);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private void startTopicList(Context context, String bookuid, String title, String type) {
		Intent intent = new Intent(context, TopicListActivity.class);
		Bundle bundle = new Bundle();
		// The topic list gets a group descriptor built from id, type and title, plus fixed values
		// from=5 and resourceType=2.
		bundle.putString("groupInfo4Res", GroupResourceUtil.buildGroupInfo(bookuid, type, title));
		bundle.putInt("from", 5);
		bundle.putInt("resourceType", 2);

		JSONObject resourceJson = new JSONObject();
		try {
			resourceJson.put("bookuid", bookuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sends e.g. {"bookuid":"abc"}; if put failed, the empty object is sent instead.
		bundle.putString("resourceEntry", resourceJson.toString());

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Limits how often download failures are reported, and keeps one reusable dialog each for
	 * out-of-space and missing-file errors; only handleDownloadError is called from outside.
	 */
	class DownloadErrorHandler implements Runnable {
		private CustomerDialog spaceDialog;
		private CustomerDialog fileDialog;
		private CustomerDialog errorDialog;
		/**
		 * After a report, no further report is made for 300000 ms (5 minutes).
		 */
		private final static long RETRY_COOLDOWN_MS = 5 * 60 * 1000;
		/**
		 * A burst counts only if its third error comes more than 5000 ms and less than 600000 ms
		 * (10 minutes) after its first.
		 */
		private final static long ERROR_WINDOW_MS = 5 * 1000;
		private final static long LONG_WINDOW_MS = 10 * 60 * 1000;
		/**
		 * The time of the first error in the current burst; it is set when errorCount goes from 0
		 * to 1.
		 */
		private long firstErrorTime;
		private int errorCount;
		private long lastAlertTime;
		private boolean alertShown = false;

		@Override
		public void run() {

		}

		public void handleDownloadError(Context context, Book book, Throwable t) {
			if (t == null) {
				return;
			}

			// NetworkErrorException failures are not counted, but they still reach the dialog
			// checks below.
			if (!(t instanceof NetworkErrorException) && t != null) {
				errorCount++;
				if (errorCount == 1) {
					firstErrorTime = System.currentTimeMillis();
				} else if (errorCount >= 3) {
					// Returning here also skips the out-of-space and missing-file dialogs for this
					// error.
					if (isInCooldown()) {
						return;
					}

					long timeFromFirstError = System.currentTimeMillis() - firstErrorTime;
					Logger2.log("timeFromFirstError　" + timeFromFirstError);
					// Trace: errors at 0 s, 2 s and 8 s give 8000 ms on the third, so a report
					// goes out and the count resets; at 0, 1 and 2 s the third is under 5000 ms,
					// so nothing happens and the count keeps rising.
					if (timeFromFirstError > ERROR_WINDOW_MS && timeFromFirstError < LONG_WINDOW_MS) {
						errorCount = 0;
						FeedbackMessage feedbackMessage = buildFeedbackMessage(context, book, t);
						Bundle args = new Bundle();
						args.putSerializable("message", feedbackMessage);
						showFeedback(context, args);
						lastAlertTime = System.currentTimeMillis();
						alertShown = true;
					} else if (timeFromFirstError >= LONG_WINDOW_MS) {
						errorCount = 0;
					}
				}
			}

			if (isNoSpaceError(t)) {
				// The dialog is rebuilt when none exists or its owner activity is missing or
				// finishing, then shown again on each such error.
				if (spaceDialog == null || spaceDialog.getOwnerActivity() == null || spaceDialog.getOwnerActivity().isFinishing()) {
					spaceDialog = createErrorDialog(context, context.getString(R.string.no_enough_space_for_book));
				}
				spaceDialog.show();
			} else if (isFileNotFoundError(t)) {
				if (fileDialog == null || fileDialog.getOwnerActivity() == null || fileDialog.getOwnerActivity().isFinishing()) {
					fileDialog = createErrorDialog(context, context.getString(R.string.cannot_create_file_sdcard_error));
				}
				fileDialog.show();
			}
		}

		private boolean isInCooldown() {
			return alertShown && System.currentTimeMillis() - lastAlertTime < RETRY_COOLDOWN_MS;
		}

		private FeedbackMessage buildFeedbackMessage(Context context, Book book, Throwable t) {
			DownloadFileInfo fileInfo = DownloadManager.getFileInfo(context, String.valueOf(book.getSsid()));

			String reason;
			String hint;
			// With no stored URL, or a path-server message, the message is the reason and the book
			// protocol is the hint; otherwise the exception class name is the reason and the
			// stored URL is the hint.
			if (fileInfo.getUrl() == null || (t.getMessage() != null && t.getMessage().contains("can't reach path server"))) {
				reason = t.getMessage();
				hint = "downloadUrl=" + book.getBookProtocol();
			} else {
				reason = t.getClass().getName();
				hint = "downloadUrl=" + fileInfo.getUrl();
			}

			// %s prints any null value as "null", so missing fields still give a complete line.
			String content = String.format("download book error: title=%s, ssid=%s, schoolId=%s, username=%s, ip=%s, error=%s",
					book.getTitle(), book.getSsid(), getSchoolName(context), getUserId(context), NetworkUtils2.getIpAddress(), reason);
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			// info reads "downloadUrl=<url>&error=" followed by the full stack trace.
			String info = hint + "&error=" + sw.toString();
			UserInfo userInfo = LoginSession.getInstance(context).getUser();
			FeedbackMessage feedbackMessage = new FeedbackMessage();
			feedbackMessage.setContent(content);
			feedbackMessage.setInfo(info);
			feedbackMessage.setSign(1);
			feedbackMessage.setMediaType(1);
			feedbackMessage.setMessageType(1);
			feedbackMessage.setState(1);
			feedbackMessage.setTime(System.currentTimeMillis());
			feedbackMessage.setOwner(userInfo.getName());
			feedbackMessage.setSchoolId(userInfo.getUnitId());
			Logger2.log(feedbackMessage.toString());
			return feedbackMessage;
		}

		public void showFeedback(Context context, Bundle args) {
		}

		public CustomerDialog createErrorDialog(Context context, String hint) {
			CustomerDialog hintDialog = new CustomerDialog(context);
			hintDialog.setMessage(hint).setOkButton(R.string.yes, null);
			return hintDialog;
		}

		/**
		 * NoMemoryException, or an IOException whose message mentions "No space left on device",
		 * counts as out of space.
		 */
		public boolean isNoSpaceError(Throwable t) {
			if (t instanceof NoMemoryException) {
				return true;
			} else if (t instanceof IOException) {
				if (t.getMessage() != null && t.getMessage().contains("No space left on device")) {
					return true;
				}
			}

			return false;
		}

		/**
		 * FileNotFoundException, or an IOException whose message mentions "No such file or
		 * directory", counts as a missing file.
		 */
		public boolean isFileNotFoundError(Throwable t) {
			if (t instanceof java.io.FileNotFoundException) {
				return true;
			} else if (t instanceof IOException) {
				if (t.getMessage() != null && t.getMessage().contains("No such file or directory")) {
					return true;
				}
			}

			return false;
		}

	}
}
