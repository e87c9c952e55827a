package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.clouddisk.CloudDiskFile;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.holder.NameHolder;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of my cloud disk (the top level when no "path" is given). A folder opens as another
 * CloudFragment on the hosting CloudFileListFragment's stack. With "editMode" 1 the files can be
 * checked; the checked files are kept by the hosting fragment and the confirm button hands them
 * back to the caller under "data" / "selectedCloudList" (and as "emailYunAtt" for comeFrom 1, the
 * e-mail editor). A keyword search keeps the entries of this folder whose name contains it.
 */
public class CloudFragment extends BaseFragment {

	private Bundle args;
	private int editMode;
	private int comeFrom;
	private String path;
	private String token;

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private View loadingView;
	private boolean deleting;
	private ListTask listTask;
	private SwipeMenuRecyclerView recyclerView;
	private CloudDiskAdapter adapter;

	/** Every entry of this folder, as loaded. */
	private List<CloudDiskFile1> allFiles = new ArrayList<>();
	/** The entries shown: all of them, or those matching the search keyword. */
	private List<CloudDiskFile1> shownFiles = new ArrayList<>();
	private String keyword;
	/** The next listing drops the ticked entries of this folder it no longer holds (after the search). */
	private boolean pruneSelection;

	private static final int REQUEST_UPLOAD = 0x8099;
	private static final int REQUEST_RENAME = 0x809A;
	private static final int REQUEST_MOVE = 0x809B;
	private static final int REQUEST_SEARCH = 0x809C;

	public static CloudFragment newInstance(Bundle args) {
		CloudFragment fragment = new CloudFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		args = getArguments() == null ? new Bundle() : getArguments();
		editMode = args.getInt("editMode", 0);
		comeFrom = args.getInt("comeFrom", 0);
		path = args.getString("path");
		token = args.getString("token");

		View view = inflater.inflate(R.layout.activity_cloud_file_batch_edit, container, false);
		// The page is opaque so that the folder underneath does not show through.
		view.setBackgroundColor(0xFFFFFFFF);
		view.setClickable(true);
		leftButton = (Button) view.findViewById(R.id.btnLeft);
		rightButton = (Button) view.findViewById(R.id.btnRight);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		loadingView = view.findViewById(R.id.loading_transparent);
		Button searchButton = (Button) view.findViewById(R.id.btnLeft2);
		// The search screen hosts this fragment itself (comeFrom 20497); elsewhere the button opens it.
		searchButton.setVisibility(comeFrom == 20497 ? View.GONE : View.VISIBLE);
		searchButton.setText(R.string.comment_serarch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudFileListFragment host = getListHost();
				startActivityForResult(new Intent(getActivity(), CloudSearchActivity.class).putExtras(args).putParcelableArrayListExtra(
						"pickedCloudList", host == null ? null : new ArrayList<>(host.getFiles())), REQUEST_SEARCH);
			}
		});
		view.findViewById(R.id.tv_delete).setVisibility(View.GONE);
		view.findViewById(R.id.tv_move).setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		titleView.setText(StringUtils3.isEmpty(path) ? "我的云盘" : path.substring(path.lastIndexOf('/') + 1));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode == 1) {
					returnSelection();
				} else {
					openFileManager();
				}
			}
		});

		recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_cloud);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new CloudDiskAdapter(getActivity(), shownFiles);
		adapter.setMode(editMode == 1 ? CloudDiskAdapter.MODE_SELECT : CloudDiskAdapter.MODE_NORMAL);
		adapter.setItemActionListener(itemActionListener);
		recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				onEntryClick(adapter.getItem(position));
			}
		});
		recyclerView.setAdapter(adapter);
		CloudFileListFragment host = getListHost();
		ArrayList<CloudDiskFile1> picked = args.getParcelableArrayList("pickedCloudList");
		if (host != null && picked != null) {
			// the picker's search starts with the picks made before it (once: folders opened there copy these arguments)
			args.remove("pickedCloudList");
			host.addFiles(picked);
		}
		refreshConfirmButton();
		if (host != null) {
			// A file ticked in a subfolder changes the selection this folder's button counts.
			host.addRefreshListener(refreshListener);
		}
		load();
		return view;
	}

	private CloudFileListFragment.RefreshListener refreshListener = new CloudFileListFragment.RefreshListener() {
		@Override
		public void onRefresh() {
			refreshConfirmButton();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** CloudFolderListActivity posts the destination of a move or copy; the open folders list again. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEntryMoved(NameHolder holder) {
		if (getView() != null) {
			load();
		}
	}

	@Override
	public void onDestroyView() {
		CloudFileListFragment host = getListHost();
		if (host != null) {
			host.removeRefreshListener(refreshListener);
		}
		super.onDestroyView();
	}

	private CloudDiskAdapter.ItemActionListener itemActionListener = new CloudDiskAdapter.ItemActionListener() {
		@Override
		public void onItemLongClick(final CloudDiskFile1 file) {
			// The entry's menu: rename it in CloudEditActivity, move/copy it in CloudFolderListActivity, or delete it.
			new AlertDialog.Builder(getActivity()).setItems(new String[]{"重命名", "移动", "复制", "删除"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 3) {
						if (deleting) {
							return; // a delete is on its way: the same entry deleted again is refused (文件不存在)
						}
						deleting = true;
						loadingView.setVisibility(View.VISIBLE);
						new DeleteTask(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getResid());
						return;
					}
					if (which > 0) {
						moveOrCopy(file, which == 1 ? CloudFolderListActivity.MODE_MOVE : CloudFolderListActivity.MODE_COPY);
						return;
					}
					Intent intent = new Intent(getActivity(), CloudEditActivity.class);
					intent.putExtra("mode", CloudEditActivity.MODE_RENAME);
					intent.putExtra("editItem", file);
					intent.putExtra("token", token);
					startActivityForResult(intent, REQUEST_RENAME);
				}
			}).show();
		}

		@Override
		public void onItemCheckedChanged(boolean isChecked, CloudDiskFile1 file) {
			CloudFileListFragment host = getListHost();
			if (host == null) {
				return;
			}
			CloudDiskFile1 selected = findSelected(file);
			if (isChecked && selected == null) {
				host.addFile(file);
			} else if (!isChecked && selected != null) {
				host.removeFile(selected);
			}
			refreshConfirmButton();
		}

		@Override
		public boolean isItemChecked(CloudDiskFile1 file) {
			return findSelected(file) != null;
		}
	};

	/** The selected entry for the same cloud file (same resid, or same folder and name). */
	private CloudDiskFile1 findSelected(CloudDiskFile1 file) {
		CloudFileListFragment host = getListHost();
		if (host == null) {
			return null;
		}
		for (CloudDiskFile1 selected : host.getFiles()) {
			if (selected == file) {
				return selected;
			}
			if (!StringUtils3.isEmpty(file.getResid())) {
				if (StringUtils3.isEqual(file.getResid(), selected.getResid())) {
					return selected;
				}
			} else if (StringUtils3.isEqual(file.getParentPath(), selected.getParentPath())
					&& StringUtils3.isEqual(file.getName(), selected.getName())) {
				return selected;
			}
		}
		return null;
	}

	private CloudFileListFragment getListHost() {
		Fragment parent = getParentFragment();
		return parent instanceof CloudFileListFragment ? (CloudFileListFragment) parent : null;
	}

	private void onEntryClick(CloudDiskFile1 file) {
		if (!file.isIsfile()) {
			Bundle folderArgs = new Bundle(args);
			folderArgs.putString("path", (path == null ? "" : path) + "/" + file.getName());
			folderArgs.putString("token", token);
			Fragment parent = getParentFragment();
			if (parent instanceof HubFragment) {
				((HubFragment) parent).addFragmentAnimated(CloudFragment.newInstance(folderArgs), true);
			}
		} else if (editMode == 1) {
			boolean checked = findSelected(file) != null;
			itemActionListener.onItemCheckedChanged(!checked, file);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Picks the destination folder in CloudFolderListActivity, which sends the move/copy itself. It sends
	 * each moved entry's parentPath as its source ("s"), so the entry is handed over with its own path there.
	 */
	private void moveOrCopy(CloudDiskFile1 file, int mode) {
		String folder = path == null ? "" : path;
		CloudDiskFile source = new CloudDiskFile();
		source.setName(file.getName());
		source.setIsfile(file.isIsfile());
		source.setParentPath(folder + "/" + file.getName());
		ArrayList<CloudDiskFile> moveList = new ArrayList<>();
		moveList.add(source);
		Intent intent = new Intent(getActivity(), CloudFolderListActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("token", token);
		intent.putExtra("srcPath", folder);
		intent.putParcelableArrayListExtra("moveList", moveList);
		startActivityForResult(intent, REQUEST_MOVE);
	}

	/** Picks local files in the file manager and uploads them into this folder. */
	private void openFileManager() {
		Intent intent = new Intent(getActivity(), FileManagerActivity.class);
		intent.putExtra("destination", path == null ? "" : path);
		intent.putExtra("mode", 2);
		startActivityForResult(intent, REQUEST_UPLOAD);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Files uploaded before a failed one are kept by the server even when the user backs out;
		// entries renamed or deleted in the search's results (a picker's search left without picking too), folders
		// made in the move picker, and a rename left with Back while on its way, show here too.
		if (requestCode == REQUEST_UPLOAD || requestCode == REQUEST_MOVE || requestCode == REQUEST_RENAME
				|| (requestCode == REQUEST_SEARCH && (editMode != 1 || resultCode != Activity.RESULT_OK))) {
			pruneSelection = requestCode == REQUEST_SEARCH;
			load();
		} else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && editMode == 1) {
			// The search screen started with the files ticked here and hands back the whole selection; all go back to the caller.
			getListHost().getFiles().clear();
			getListHost().addFiles(data.getBundleExtra("data").<CloudDiskFile1>getParcelableArrayList("selectedCloudList"));
			returnSelection();
		}
	}

	private void refreshConfirmButton() {
		if (comeFrom == 20497 && editMode != 1) {
			// The search screen uploads nothing; in the selection mode this button confirms the picks there too.
			rightButton.setVisibility(View.GONE);
			return;
		}
		if (editMode != 1) {
			// Outside the selection mode the button uploads local files into this folder.
			rightButton.setText("上传");
			rightButton.setVisibility(View.VISIBLE);
			return;
		}
		rightButton.setVisibility(View.VISIBLE);
		CloudFileListFragment host = getListHost();
		int count = host == null ? 0 : host.getFiles().size();
		rightButton.setText(count > 0 ? "确定(" + count + ")" : "确定");
		rightButton.setEnabled(count > 0);
	}

	private void returnSelection() {
		CloudFileListFragment host = getListHost();
		if (host == null || host.getFiles().isEmpty()) {
			return;
		}
		ArrayList<CloudDiskFile1> selectedCloudList = new ArrayList<>(host.getFiles());
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("selectedCloudList", selectedCloudList);
		if (comeFrom == 1) {
			ArrayList<EmailYunAtt> emailYunAtts = new ArrayList<>();
			for (CloudDiskFile1 selected : selectedCloudList) {
				EmailYunAtt att = new EmailYunAtt();
				att.setAttachSize(selected.getSize());
				att.setRemoteURl(selected.getResid());
				att.setAttachName(selected.getName());
				emailYunAtts.add(att);
			}
			bundle.putParcelableArrayList("emailYunAtt", emailYunAtts);
		}
		Intent intent = new Intent();
		intent.putExtra("data", bundle);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/** Shows the entries of this folder whose name contains the keyword (all for an empty one). */
	public void search(String keyword) {
		this.keyword = keyword;
		applyFilter();
		recyclerView.scrollToPosition(0); // a new search's entries from the first, not where the last one was scrolled
	}

	private void applyFilter() {
		shownFiles.clear();
		for (CloudDiskFile1 file : allFiles) {
			if (StringUtils3.isEmpty(keyword)
					|| (file.getName() != null && file.getName().contains(keyword))) {
				shownFiles.add(file);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void load() {
		loadingView.setVisibility(View.VISIBLE);
		listTask = new ListTask();
		listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Deletes the entry of the given resid on the server, drops it from the selection, then lists this folder again. */
	private class DeleteTask extends AsyncTask<String, Void, String> {
		private final CloudDiskFile1 file;

		DeleteTask(CloudDiskFile1 file) {
			this.file = file;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String json = NetworkUtils2.getContent(com.gartetor.bookstore.ApiUrls.deleteFilesUrl(params[0]));
				if (StringUtils3.isEmpty(json)) {
					return "删除失败";
				}
				JSONObject dataObj = new JSONObject(json);
				return dataObj.optInt("result") == 1 ? null : dataObj.optString("errorMsg");
			} catch (JSONException e) {
				return "删除失败";
			}
		}

		@Override
		protected void onPostExecute(String error) {
			deleting = false;
			if (isFinishing() || getActivity() == null) {
				return;
			}
			loadingView.setVisibility(View.GONE);
			if (error != null) {
				ToastUtils.showText(getActivity(), error);
				return;
			}
			CloudFileListFragment host = getListHost();
			if (host != null) {
				// the entry, and what a deleted folder held, leave the selection; the open folders' buttons count again
				CloudDiskFile1 entry = findSelected(file);
				String folder = (path == null ? "" : path) + "/" + file.getName();
				for (CloudDiskFile1 selected : new ArrayList<CloudDiskFile1>(host.getFiles())) {
					String at = String.valueOf(selected.getParentPath());
					if (selected == entry || at.equals(folder) || at.startsWith(folder + "/")) {
						host.removeFile(selected);
					}
				}
			}
			load();
		}
	}

	/** Fetches the cloud token when none was handed down, then this folder's entries. */
	private class ListTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			try {
				if (StringUtils3.isEmpty(token)) {
					String puid = LoginSession.getInstance(getActivity()).getUser().getPuid();
					token = NetworkUtils2.getContent(ApiUrls.getCloudTokenUrl(puid));
					if (StringUtils3.isEmpty(token)) {
						return "获取云盘信息失败";
					}
				}
				String url = ApiUrls.getFolderListUrl(path == null ? "" : path, token);
				String json = NetworkUtils2.getContent(url);
				if (StringUtils3.isEmpty(json)) {
					return "加载失败";
				}
				JSONObject dataObj = new JSONObject(json);
				if (dataObj.optInt("result") != 1) {
					return dataObj.optString("errorMsg");
				}
				JSONArray jsonArray = dataObj.optJSONArray("files");
				List<CloudDiskFile1> files = new ArrayList<>();
				if (jsonArray != null) {
					files = GsonHelper.getGson().fromJson(jsonArray.toString(),
							new TypeToken<List<CloudDiskFile1>>() {
							}.getType());
				}
				for (CloudDiskFile1 file : files) {
					file.setParentPath(path == null ? "" : path);
				}
				return files;
			} catch (JSONException e) {
				return "加载失败";
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (isFinishing() || getActivity() == null || listTask != this) { // a listing asked for later replaces this one
				return;
			}
			loadingView.setVisibility(View.GONE);
			if (result instanceof String) {
				ToastUtils.showText(getActivity(), (String) result);
				return;
			}
			allFiles.clear();
			allFiles.addAll((List<CloudDiskFile1>) result);
			// a ticked entry renamed or moved since it was ticked is handed on as it is listed now
			CloudFileListFragment host = getListHost();
			for (CloudDiskFile1 file : allFiles) {
				CloudDiskFile1 selected = host == null ? null : findSelected(file);
				if (selected != null) {
					host.getFiles().set(host.getFiles().indexOf(selected), file);
				}
			}
			// ticked entries of this folder deleted in a search left without a pick leave the selection
			for (CloudDiskFile1 selected : host == null || !pruneSelection ? new ArrayList<CloudDiskFile1>() : new ArrayList<>(host.getFiles())) {
				if (StringUtils3.isEqual(selected.getParentPath(), path == null ? "" : path) && !allFiles.contains(selected)) {
					host.removeFile(selected);
				}
			}
			pruneSelection = false;
			applyFilter();
		}
	}
}
