/*
 * Lets the user create a folder inside a group's resources or rename an existing one, depending on
 * the OperationType passed in the starting intent. onCreate reads the operation, group and folder
 * extras. initViews then sets the title, caps the name at 16 characters and keeps the save button
 * enabled only while the trimmed name is non-empty. submit builds a multipart form for the mode
 * and starts a DataLoader whose id names the request. completeListener parses the reply into a
 * Resource in the background, and FolderLoaderCallback hands the finished result to
 * handleCreateResult or handleEditResult, which on success return the Resource under
 * "resourceFolder" with RESULT_OK.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.FolderHelper;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ResourceFolderCreatorActivity extends SwipeBackActivity implements View.OnClickListener{
	
	/**
	 * Keys of the starting intent's extras, read in onCreate: the operation as a Serializable, the
	 * group and the folder as Parcelables.
	 */
	public static final String KEY_OPERATION = "operation";
	public static final String KEY_GROUP = "group";
	public static final String KEY_FOLDER = "folder";
	
	/**
	 * Loader ids that also name the request kind: onCreateLoader and handleResult both switch on
	 * them to pick the create or edit path.
	 */
	private static final int REQUEST_CREATE_FOLDER = 3857;
	private static final int REQUEST_EDIT_FOLDER = 0xF12;
	
	private Button leftButton;
	private TextView titleView;
	private Button rightButton;
	private ImageButton clearButton;
	private EditText nameInput;
	private View progressView;
	/**
	 * Null when the extra is missing; then neither mode matches, no title is set and submit
	 * returns before sending anything.
	 */
	private OperationType operation;
	private Group group;
	/**
	 * In create mode this is the parent folder, whose cfid is sent as "pid"; in edit mode it is
	 * the folder being renamed, whose cfid is sent as "folderId".
	 */
	private Resource folder;
	
	/**
	 * Runs on the loader's background thread for both request ids and passes the raw result to
	 * DataParser with Resource.class; the result handlers later cast result.getData() to Resource.
	 */
	private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

		@Override
		public void onCompleteInBackground(Context context, int id,
				Result result) {
			if (id == REQUEST_CREATE_FOLDER || id == REQUEST_EDIT_FOLDER) {
				DataParser.parseObject(context, result, Resource.class);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_folder_creator);
		Bundle bundle = getIntent().getExtras();
		// The group and folder are read by submit and, in edit mode, by initViews without null
		// checks, so the caller must supply them.
		operation = (OperationType)bundle.getSerializable(KEY_OPERATION);
		group = bundle.getParcelable(KEY_GROUP);
		folder = bundle.getParcelable(KEY_FOLDER);
		initViews();
	}
	
	private boolean isCreateMode(){
		return OperationType.CREATE == operation;
	}
	
	private boolean isEditMode(){
		return OperationType.EDIT == operation;
	}

	private void initViews() {
		leftButton = (Button)findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.tvTitle);
		if (isCreateMode()) {
			titleView.setText(R.string.topic_create_folder);
		} else if (isEditMode()) {
			titleView.setText(R.string.topic_rename_folder);
		}
		
		rightButton = (Button)findViewById(R.id.btnRight);
		rightButton.setOnClickListener(this);
		clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
		clearButton.setOnClickListener(this);
		nameInput = (EditText)findViewById(R.id.et_name);
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// When the trimmed text passes 16 characters, the first 16 characters of the
				// untrimmed text are kept, the cursor moves to the end and a toast states the
				// limit. The setText call re-enters this method, but a 16-character string trims
				// to at most 16, so the second pass only refreshes the button. For example, typing
				// a 17th letter at the end drops it.
				if (s.toString().trim().length() > 16) {
					String oldString = s.toString().substring(0, 16);
					nameInput.setText(oldString);
					nameInput.setSelection(16);
					ToastUtils.showToast(ResourceFolderCreatorActivity.this, "最多输入16个字哦");
				}

				updateSaveButton();
			}
		});
		
		if (isEditMode()) {
			// Edit mode starts with the current folder name, read through FolderHelper, with the
			// cursor placed after it.
			nameInput.setText(FolderHelper.getFolderInfo(folder).getFolderName());
			nameInput.setSelection(nameInput.length());
		}
		progressView = findViewById(R.id.pbWait);
		progressView.setVisibility(View.GONE);
		// Called once here so the button matches the text before any edit: disabled for an empty
		// create form, enabled for a prefilled rename.
		updateSaveButton();
	}
	
	/**     
	 * 输入框中文字不为空时显示可点击的蓝色“保存”，否则显示不可点击的灰色“保存”
	 */
	private void updateSaveButton() {
		// Because of the trim, a name made only of spaces counts as empty and leaves saving
		// disabled.
		if (nameInput.getText().toString().trim().length() > 0) {
			rightButton.setText("保存");
			rightButton.setTextColor(Color.parseColor("#0099FF"));
			rightButton.setEnabled(true);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setText("保存");
			rightButton.setTextColor(Color.parseColor("#999999"));
			rightButton.setEnabled(false);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLeft) {
			onBackPressed();
		} else if (id == R.id.btnRight) {
			submit();
		} else if (id == R.id.ibtn_clear) {
			// Clearing fires afterTextChanged, which disables the save button through
			// updateSaveButton.
			nameInput.setText("");
		}
	}
	
	private void submit(){
		try {
			MultipartEntity formEntity = new MultipartEntity();
			// Stays empty if operation matches neither mode, and the check after the branches then
			// returns without a request.
			String apiUrl = "";
			int id = REQUEST_CREATE_FOLDER;
			if (isCreateMode()) {
				formEntity.addPart("ownertype", new StringBody("1", Charset.forName("UTF-8")));
				formEntity.addPart("ownerId", new StringBody(group.getId(), Charset.forName("UTF-8")));
				formEntity.addPart("creatorId", new StringBody(AccountStore.getUserId(this), Charset.forName("UTF-8")));
				formEntity.addPart("cfname", new StringBody(nameInput.getText().toString().trim(), Charset.forName("UTF-8")));
				// The parent folder's cfid becomes the new folder's "pid"; "ownertype" and "atTop"
				// are fixed values sent with every create.
				formEntity.addPart("pid", new StringBody("" + ((FolderInfo)folder.getContents()).getCfid(), Charset.forName("UTF-8")));
				formEntity.addPart("atTop", new StringBody("0", Charset.forName("UTF-8")));
				apiUrl = ApiUrls.getCreateFolderUrl();
				id = REQUEST_CREATE_FOLDER;
			} else if (isEditMode()) {
			    // Compares the trimmed input with "folderName" in the folder's JSON content. An
			    // unchanged name finishes without a request and without setResult, so the caller
			    // gets RESULT_CANCELED. Blank content sends the request regardless, and malformed
			    // JSON throws into the catch below, which only prints the trace.
			    String folderContent=folder.getContent();
                if(!StringUtils3.isBlank(folderContent)){
                    JSONObject jo=new JSONObject(folderContent);
                    String folderName=jo.optString("folderName");
                    // 名称未改变时直接关闭
                    if(nameInput.getText().toString().trim().equals(folderName)) {
                        finish();
                        return;
                    }
                }
				formEntity.addPart("ownertype", new StringBody("1", Charset.forName("UTF-8")));
				formEntity.addPart("ownerId", new StringBody(group.getId(), Charset.forName("UTF-8")));
				formEntity.addPart("cfname", new StringBody(nameInput.getText().toString().trim(), Charset.forName("UTF-8")));
				formEntity.addPart("folderId", new StringBody("" + ((FolderInfo)folder.getContents()).getCfid(), Charset.forName("UTF-8")));
				apiUrl = ApiUrls.getEditFolderUrl();
				id = REQUEST_EDIT_FOLDER;
			}
			if (StringUtils3.isEmpty(apiUrl)) {
				return;
			}
			ActivityUtils.hideKeyboard(this, nameInput);
			Bundle bundle = new Bundle();
			bundle.putString("apiUrl", apiUrl);
			// initLoader reuses a loader that already exists for an id instead of calling
			// onCreateLoader with the new form, so the create loader is destroyed here, and
			// handleResult destroys each loader once it finishes.
			getSupportLoaderManager().destroyLoader(REQUEST_CREATE_FOLDER);
			progressView.setVisibility(View.VISIBLE);
			// Disabling the button blocks a second submit while the request runs; both result
			// handlers enable it again.
			rightButton.setEnabled(false);
			getSupportLoaderManager().initLoader(id, bundle, new FolderLoaderCallback(formEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Carries the form built by submit into onCreateLoader, since the LoaderManager passes only
	 * the id and the bundle holding "apiUrl".
	 */
	private final class FolderLoaderCallback implements LoaderManager.LoaderCallbacks{
		
		private MultipartEntity entity;
		
		public FolderLoaderCallback(MultipartEntity entity) {
			this.entity = entity;
		}
		
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			this.handleResult(loader, (Result) data);
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			Loader loader = null;
			// Both ids build the same DataLoader with the same listener; any other id returns
			// null.
			switch (id) {
			case REQUEST_CREATE_FOLDER: {
				loader = new DataLoader(ResourceFolderCreatorActivity.this, args, this.entity);
				((DataLoader)loader).setOnCompleteListener(completeListener);
			} break;
			case REQUEST_EDIT_FOLDER: {
				loader = new DataLoader(ResourceFolderCreatorActivity.this, args, this.entity);
				((DataLoader)loader).setOnCompleteListener(completeListener);
			} break;
			default:
			}
			return loader;
		}
		
		/**
		 * Destroys the finished loader first so the next submit with the same id builds a fresh
		 * one, hides the progress view, then dispatches on the loader id.
		 */
		public void handleResult(Loader<Result> loader, Result result) {
			int id = loader.getId();
			getSupportLoaderManager().destroyLoader(id);
			progressView.setVisibility(View.GONE);
			switch(id) {
			case REQUEST_CREATE_FOLDER: handleCreateResult(result);break;
			case REQUEST_EDIT_FOLDER: handleEditResult(result);break;
			}

		}
		@Override
		public void onLoaderReset(Loader loader) {

		}
	}
	
	private void handleCreateResult(Result result){
		rightButton.setEnabled(true);
		// A status of 1 counts as success: the parsed Resource goes back under "resourceFolder"
		// and the screen closes. Any other status shows the server message and keeps the screen
		// open for another try.
		if (result.getStatus() == 1) {
			Intent intent = new Intent();
			Resource resource = (Resource) result.getData();
			intent.putExtra("resourceFolder", resource);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastUtils.showError(this, result.getMessage());
		}
	}
	
	private void handleEditResult(Result result){
		rightButton.setEnabled(true);
		// Handled like a create: status 1 returns the renamed Resource under "resourceFolder", and
		// anything else shows the message.
		if (result.getStatus() == 1) {
			Intent intent = new Intent();
			Resource resource = (Resource) result.getData();
			intent.putExtra("resourceFolder", resource);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastUtils.showError(this, result.getMessage());
		}
	}

	/**
	 * Passed through KEY_OPERATION; it decides the title in initViews, and the form fields,
	 * endpoint and loader id in submit.
	 */
	public enum OperationType{
		CREATE,	EDIT
	}
}
