/*
 * Creates or renames a folder in a group, as chosen by the "isCreate" extra, and returns the new
 * or renamed folder as an activity result. onCreate finds the views before reading extras, because
 * loadArguments writes into titleView and folderNameEdit. Submitting starts one of two loaders: a
 * URL-only request under LOADER_FOLDER or a multipart request under LOADER_MULTIPART. Each
 * DataLoader reports to this activity's onCompleteInBackground, which fills the Result's status,
 * data and message from the raw JSON. onLoadFinished then destroys the loader, hides the progress
 * bar and finishes with a TopicFolder (folderType 1) or a Resource (folderType 2).
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicCreateFolderActivity extends SwipeBackActivity implements View.OnClickListener, DataLoader.OnCompleteListener{
	/**
	 * folderType starts at TYPE_PUBLIC and changes only through the radio group listener.
	 * setupFolderType installs that listener only when creating with from equal to REQUEST_RENAME.
	 */
	public static final int TYPE_PUBLIC = 1;
	public static final int TYPE_PRIVATE = 2;
	
	
	/**
	 * from is compared with REQUEST_RENAME to decide whether the type selector is shown.
	 */
	public static final int REQUEST_CREATE = 0xef20;
	public static final int REQUEST_RENAME = 0xef21;
	
	/**
	 * These ids are reused by onCreateLoader, handleLoadResult and onCompleteInBackground to pick
	 * the request body, the parser and the finishing step.
	 */
	private static final int LOADER_FOLDER = 0;
	private static final int LOADER_MULTIPART = 0x8001;

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private EditText folderNameEdit;
	private ImageView clearButton;
	private RadioGroup folderTypeGroup;
	private RelativeLayout publicLayout;
	private RelativeLayout privateLayout;

	private int from;
	private int folderType = TYPE_PUBLIC;
	private boolean isCreate,isResFolder;
	
	private Group group;
	private TopicFolder folder;
	private Resource topicResFolder;
	/**
	 * Parent folder id for a public create; it stays 0 unless the "rootFolderId" extra is
	 * supplied.
	 */
	private int rootFolderId = 0;

	private InputMethodManager inputMethodManager;
	private View progressBar;
	private String apiUrl;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_folder_create);
		userInfo = LoginSession.getInstance(this).getUser();
		initViews();
		loadArguments();
		setupFolderType();
		bindClickListeners();
	}

	/**
	 * The type selector is shown only when isCreate is true and from equals REQUEST_RENAME. In
	 * every other case it is hidden, folderType stays TYPE_PUBLIC, and a create takes the public
	 * URL path.
	 */
	private void setupFolderType() {
		if (isCreate) {
			if (from == REQUEST_RENAME) {
				folderTypeGroup.setVisibility(View.VISIBLE);
				// check is called before the listener is attached, so the initial selection does
				// not pass through the listener.
				if (folderType == TYPE_PUBLIC) {
					folderTypeGroup.check(R.id.rbPublic);
				} else {
					folderTypeGroup.check(R.id.rbPrivate);
				}
				folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rbPublic) {
							folderType = TYPE_PUBLIC;
						} else {
							folderType = TYPE_PRIVATE;
						}
					}
				});
			}else{
				folderTypeGroup.setVisibility(View.GONE);
			}
		} else {
			folderTypeGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before loadArguments, which writes the title and the name field. updateSubmitButton
	 * sets the button's colour from the field's current text.
	 */
	private void initViews() {
		folderNameEdit = (EditText) findViewById(R.id.editGroupName);
		folderNameEdit.addTextChangedListener(new NameLengthWatcher());
		progressBar = findViewById(R.id.pbWait);
		progressBar.setVisibility(View.GONE);
		rightButton = (Button) findViewById(R.id.btnRight);
		leftButton = (Button) findViewById(R.id.btnLeft);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightButton.setTextSize(16);
		rightButton.setVisibility(View.VISIBLE);
		clearButton = (ImageView) findViewById(R.id.iv_delete);
		folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
		publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
		privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
		updateSubmitButton();
	}

	/**
	 * With no extras, isCreate stays false, so the screen shows the rename title and folder and
	 * topicResFolder stay null.
	 */
	private void loadArguments() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isCreate = bundle.getBoolean("isCreate");
			group = (Group) bundle.getParcelable("groupInfo");
			from = bundle.getInt("from");
			if (!isCreate) {
				isResFolder = bundle.getBoolean("isResFolder");
				folder = (TopicFolder) bundle.getParcelable("folder");
				topicResFolder = (Resource) bundle.getParcelable("topicResFolder");
			}else {
				//获取要创建的根目录的id
				rootFolderId = bundle.getInt("rootFolderId");
			}
		}
		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isCreate) {
			titleView.setText(getResources().getString(R.string.topic_create_folder));
		} else {
			titleView.setText(getResources().getString(R.string.topic_rename_folder));
			if (isResFolder) {
				if (topicResFolder != null) {
					// A resource folder's name comes from its FolderInfo contents. Putting the
					// cursor at the end lets the user keep typing. setText also fires
					// NameLengthWatcher, which cuts names longer than 16 characters.
					folderNameEdit.setText(((FolderInfo)topicResFolder.getContents()).getFolderName());
					folderNameEdit.setSelection(folderNameEdit.length());
				}
			}else {
				if (folder != null) {
					folderNameEdit.setText(folder.getName());
					folderNameEdit.setSelection(folderNameEdit.length());
				}
			}
		}
	}

	private void bindClickListeners() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		publicLayout.setOnClickListener(this);
		privateLayout.setOnClickListener(this);
	}

	/**
	 * The rl_public and rl_private rows only check the matching radio button, so type changes
	 * still go through the listener set in setupFolderType.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft:
			hideKeyboard();
			finish();
			break;

		case R.id.btnRight:
			submitFolder();
			break;
		case R.id.iv_delete:
			folderNameEdit.setText("");
			break;
		case R.id.rl_public:
			folderTypeGroup.check(R.id.rbPublic);
			break;
		case R.id.rl_private:
			folderTypeGroup.check(R.id.rbPrivate);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void submitFolder() {
		try {
			MobclickAgent.onEvent(this, "createFolder");
			hideKeyboard();
			final String name = folderNameEdit.getText().toString().trim();
			if (StringUtils3.isBlank(name)) {
				ToastUtils.show(this, "文件夹名字不能为空!!");
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			LoaderManager loaderManager = getSupportLoaderManager();
			// initLoader reuses an existing loader that has the same id instead of sending a new
			// request, so the folder loader is destroyed first to force a fresh one.
			loaderManager.destroyLoader(LOADER_FOLDER);
			Bundle bundle = new Bundle();
			if (isCreate) {
				if (folderType == TYPE_PUBLIC) {
					apiUrl = ApiUrls.createFolderUrl(this, group.getId(), name,rootFolderId);
					bundle.putString("apiUrl", apiUrl);
					loaderManager.initLoader(LOADER_FOLDER, bundle, new FolderLoaderCallbacks(name));
				} else {
					// A private create goes ahead only when LoginSession returned a user in
					// onCreate.
					if(userInfo==null){
						return;
					}
					MultipartEntity entity= new MultipartEntity();
					entity.addPart("ownertype", new StringBody("1",Charset.forName("UTF-8")));
					entity.addPart("ownerId", new StringBody(group.getId(),Charset.forName("UTF-8")));
					entity.addPart("creatorId",new StringBody(AccountStore.getUserId(this),Charset.forName("UTF-8")));
					entity.addPart("cfname", new StringBody(name,Charset.forName("UTF-8")));
					entity.addPart("pid", new StringBody("-1",Charset.forName("UTF-8")));
					apiUrl = ApiUrls.uploadFolderUrl();
					bundle.putString("apiUrl", apiUrl);
					loaderManager.initLoader(LOADER_MULTIPART, bundle, new FolderLoaderCallbacks(entity,name));
				}
			} else {
				// An unchanged name closes the screen without a request or a result. For example,
				// folder "Docs" with input " Docs " trims to "Docs", matches, and finishes.
				if (folder != null && name.equals(folder.getName())) {
					finish();
					return;
				}
				if (!isResFolder) {
					// Appending "" turns the folder id into a string for the URL builder.
					apiUrl = ApiUrls.renameFolderUrl(this, folder.getId() +"", name, group.getId());
					bundle.putString("apiUrl", apiUrl);
					loaderManager.initLoader(LOADER_FOLDER, bundle, new FolderLoaderCallbacks(name));
				}else {
					MultipartEntity entity= new MultipartEntity();
					entity.addPart("ownertype", new StringBody("1",Charset.forName("UTF-8")));
					entity.addPart("ownerId", new StringBody(group.getId(),Charset.forName("UTF-8")));
					entity.addPart("cfname", new StringBody(name,Charset.forName("UTF-8")));
					entity.addPart("folderId", new StringBody(((FolderInfo)topicResFolder.getContents()).getCfid()+"",Charset.forName("UTF-8")));
					apiUrl = ApiUrls.renameResourceFolderUrl();
					bundle.putString("apiUrl", apiUrl);
					loaderManager.initLoader(LOADER_MULTIPART, bundle, new FolderLoaderCallbacks(entity,name));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		private String folderName;
		private MultipartEntity entity;
		public FolderLoaderCallbacks(String folderName) {
			this.folderName = folderName;
		}
		
		public FolderLoaderCallbacks(MultipartEntity entity, String folderName) {
			this.entity = entity;
			this.folderName = folderName;

		}
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			DataLoader loader;
			if(id==LOADER_MULTIPART){
				// Both loader kinds register this activity, so its onCompleteInBackground parses
				// the response for either id.
				loader = new DataLoader(TopicCreateFolderActivity.this, args,entity);
				loader.setOnCompleteListener(TopicCreateFolderActivity.this);
			}else{
				loader = new DataLoader(TopicCreateFolderActivity.this, args);
				loader.setOnCompleteListener(TopicCreateFolderActivity.this);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleLoadResult(loader, (Result) data);
		}

		/**
		 * Destroying the loader first means a later submit with the same id builds a new loader
		 * instead of getting this result again. The id then routes to the folder or resource
		 * finisher.
		 */
		public void handleLoadResult(Loader<Result> loader, Result result) {
			getSupportLoaderManager().destroyLoader(loader.getId());
			progressBar.setVisibility(View.GONE);
			switch (loader.getId()) {
			case LOADER_FOLDER:
				finishWithFolder(result);
				break;
			case LOADER_MULTIPART:
				finishWithResource(result);
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
	}

	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(folderNameEdit.getWindowToken(),0);
	}

	@Override
	public void onCompleteInBackground(Context context, int id, Result result) {
		if (StringUtils3.isEmpty(result.getRawData())) {
			return;
		}
		switch (id) {
		case LOADER_FOLDER:
			parseFolderResult(result);
			break;
		case LOADER_MULTIPART:
			parseUploadResult(result);
		default:
			break;
		}
	}
	/**
	 * When "result" is 1, the "data" string is parsed by Gson into a Resource and stored with
	 * status 1 and the "msg" text. Otherwise status 0 and "errorMsg" are stored. Any parse
	 * exception is printed and leaves the Result as far as it was filled.
	 */
	private void parseUploadResult(Result result) {
		String jsonStr = result.getRawData();
		if (StringUtils3.isEmpty(jsonStr)) {
			return;
		}
		try {
			JSONObject jobjs = new JSONObject(jsonStr);
			int resultVal = jobjs.optInt("result");
			String msg = jobjs.optString("msg");
			if (resultVal == 1) {
				GsonHelper gsonHelper = GsonHelper.getInstance();
				
				Resource r = gsonHelper.fromJson(jobjs.getString("data"), Resource.class);
				result.setStatus(1);
				result.setData(r);
				result.setMessage(msg);
			} else {
				String errorMsg = jobjs.optString("errorMsg");
				result.setStatus(0);
				result.setMessage(errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as parseUploadResult, but "data" becomes a TopicFolder, "msg" is read only on
	 * success, and only JSONException is caught.
	 */
	private void parseFolderResult(Result result) {
		String jsonStr = result.getRawData();
		if (StringUtils3.isEmpty(jsonStr)) {
			return;
		}
		try {
			JSONObject jobjs = new JSONObject(jsonStr);
			int resultVal = jobjs.optInt("result");
			if (resultVal == 1) {
				GsonHelper gsonHelper = GsonHelper.getInstance();
				TopicFolder folder = gsonHelper.fromJson(jobjs.getString("data"), TopicFolder.class);
				String msg = jobjs.optString("msg");
				result.setStatus(1);
				result.setData(folder);
				result.setMessage(msg);
			} else {
				String errorMsg = jobjs.optString("errorMsg");
				result.setStatus(0);
				result.setMessage(errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * On status 1 the message is toasted. If data is present, it is returned under
	 * "topicResFolder" with folderType 2 and the screen finishes; with status 1 and no data, the
	 * screen stays open. Any other status toasts the message and keeps the screen open for another
	 * try.
	 */
	private void finishWithResource(Result reuslt) {
		String message = null;
		if (reuslt.getStatus() == 1) {
			ToastUtils.show(this, reuslt.getMessage());
			if (reuslt.getData() != null) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("topicResFolder", (Resource)reuslt.getData());
				bundle.putInt("folderType", 2);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		}else {
			message = reuslt.getMessage();
			ToastUtils.show(this, message);
		}
	}
	/**
	 * Mirrors finishWithResource for URL requests, returning the TopicFolder under "topicFolder"
	 * with folderType 1.
	 */
	private void finishWithFolder(Result reuslt) {
		String message = null;
		if (reuslt.getStatus() == 1) {
			ToastUtils.show(this, reuslt.getMessage());
			if (reuslt.getData() != null) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("topicFolder", (TopicFolder)reuslt.getData());
				bundle.putInt("folderType", 1);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		}else {
			message = reuslt.getMessage();
			ToastUtils.show(this, message);
		}
	}

	/**
	 * The button is visible in both branches; only its colour signals whether the field has text.
	 * submitFolder still rejects a blank name on its own.
	 */
	private void updateSubmitButton() {
		rightButton.setText(R.string.oprate_ok);
		if (folderNameEdit.getText().length() > 0) {
			rightButton.setTextColor(Color.parseColor("#0099FF"));
			rightButton.setVisibility(View.VISIBLE);

		} else {
			rightButton.setTextColor(Color.parseColor("#999999"));
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	class NameLengthWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Checks and cuts the trimmed text, keeping its first 16 characters. Calling setText
			// here fires this watcher again on the cut text.
			if(s.toString().trim().length()>16){
				// Example: 20 characters typed with no outer spaces become the first 16, and the
				// last 4 are dropped.
				String name = s.toString().trim().substring(0,16);
				folderNameEdit.setText(name);
				// Position 16 is in range because the cut text is exactly 16 characters long.
				folderNameEdit.setSelection(16);
				ToastUtils.show(TopicCreateFolderActivity.this, "最多输入16个字哦");
			}
			updateSubmitButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

}
