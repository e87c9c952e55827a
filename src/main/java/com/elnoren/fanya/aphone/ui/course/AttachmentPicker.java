/*
 * Lets a course screen pick attachments from several sources (album, camera, notes, personal
 * resources, cloud disk, web pages, local files, video) and post them to the course add-data
 * endpoint. chooseAttachment maps a menu label to a picker started with startActivityForResult,
 * and the host activity hands results back through onActivityResult. That method turns the
 * returned extras into forward-item models, serializes them with Gson and submits them as a
 * selectInfo JSON payload. Images and videos are first passed to MediaUploadHelper: images with
 * REQUEST_WEB_IMAGES as the request code, videos with CloudFileResultHandler as the callback.
 * startSubmitLoader runs a DataLoader under loader id 1, and its callbacks show the outcome and
 * notify the OnSubmitCompleteListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnoren.fanya.common.api.CourseUrls;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.clouddisk.CloudDiskMenuListener;
import com.elnoren.mobile.clouddisk.CloudDiskPopupHelper;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.forward.ForwardManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteSearchFragment;
import com.elnoren.mobile.note.ui.VoiceFileSelectActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.AttachmentUploader;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.MediaUploadHelper;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.AppConstants;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * courseId and rootId are fixed at construction and sent with every submission, so one instance
 * serves one course node.
 */
public class AttachmentPicker {
    private static final String TAG = "b";

    /**
     * onActivityResult dispatches on these request codes, so each value must differ from all the
     * others in this class.
     */
    public static final int REQUEST_TAKE_PHOTO = 65057;
    private static final int REQUEST_ALBUM = 65058;

    public static final int REQUEST_NOTE = 65061;
    public static final int REQUEST_RESOURCE = 65062;
    private static final int REQUEST_CLOUD_FILE = 65063;
    private static final int REQUEST_WEB_VIEWER = 65064;
    private static final int REQUEST_WEB_APP = 65065;
    public static int REQUEST_WEB_IMAGES = 65074;

    /**
     * pickVideo uses the pick code for the system video picker and the record code for the in-app
     * selector, and onActivityResult reads the video URI differently for each.
     */
    private static int REQUEST_PICK_VIDEO = 65072;
    private static int REQUEST_RECORD_VIDEO = 65073;

    private static final int REQUEST_DISK_FILES = 65076;
    /**
     * Passed to CloudDiskPopupHelper.setMode when building the file-source popup.
     */
    private static final int MODE_DEFAULT = 1;
    private static int DEFAULT_MEDIA_LIMIT = 3;

    private Activity activity;
    /**
     * Camera output target set by takePhoto and read back by the REQUEST_TAKE_PHOTO branch, so
     * that branch needs takePhoto to have run on this same instance first.
     */
    private File photoFile;
    private String photoFileName;
    private int chooseCount = 1;
    /**
     * Sent to the album as its selection cap under "imgMaxSize".
     */
    private int maxImageSize = 9;
    /**
     * Passed to the album as the preselected list and refilled by the photo and album branches,
     * which clear it first so earlier picks are not uploaded again.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private int mediaLimit = DEFAULT_MEDIA_LIMIT;
    private LoginSession userManager;
    private ForwardManager forwardManager;
    private MediaUploadHelper jsProtocol;
    private CloudFileResultHandler jsResultCallback;

    private String courseId;
    private String rootId;
    private OnSubmitCompleteListener completeListener;

    public AttachmentPicker(Activity activity, String courseId, String rootId) {
        this.activity = activity;
        this.courseId = courseId;
        this.rootId = rootId;

        userManager = LoginSession.getInstance(this.activity);
        forwardManager = ForwardManager.getInstance();
        jsProtocol = new MediaUploadHelper();
        jsResultCallback = new CloudFileResultHandler();
    }

    /**
     * Compares item with localized labels from string resources, so the caller must pass the exact
     * displayed menu text; a label that matches none of them does nothing.
     */
    public void chooseAttachment(String item) {
        if (StringUtils3.isEqual(item, activity.getString(R.string.attach_picture))) {
            openAlbum();
        } else if (StringUtils3.isEqual(item, activity.getString(R.string.attach_take_pic))) {
            takePhoto();
        } else if (StringUtils3.isEqual(item, activity.getString(R.string.attach_note))) {
            openNoteSelector();
        } else if (StringUtils3.isEqual(item, activity.getString(R.string.attach_my))) {
            openResourceSelector();
        } else if (StringUtils3.isEqual(item, activity.getString(R.string.attach_yun_pan))) {
            openCloudFiles();
        } else if (StringUtils3.isEqual(item, activity.getString(R.string.attach_resource))) {
            openWebAppViewer();
        } else if (StringUtils3.isEqual(item, activity.getString(R.string.attach_video))) {
            pickVideo(activity, REQUEST_PICK_VIDEO, REQUEST_RECORD_VIDEO);
        } else if (StringUtils3.isEqual(item, activity.getString(R.string.attach_file))) {
            openFileSourceMenu();
        }
    }

    /**
     * Configures a CloudDiskPopupHelper anchored on the currently focused view and routes its
     * three choices to the cloud-disk list, the web file page and the local file manager.
     */
    private void openFileSourceMenu() {
        CloudDiskPopupHelper helper = new CloudDiskPopupHelper(activity, activity.getCurrentFocus());
        helper.setEnabled(true);
        helper.setMode(MODE_DEFAULT);
        helper.setListener(new CloudDiskMenuListener() {
            @Override
            public void onCloudDiskSelected() {
                openCloudFiles();
            }

            @Override
            public void onWebFileSelected() {
                openWebViewer();
            }

            @Override
            public void onLocalFileSelected() {
                openFileManager();
            }
        });
    }

    /**
     * The chosen local files come back under REQUEST_DISK_FILES as a parcelable CloudDiskFile1
     * list stored under "data".
     */
    private void openFileManager() {
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        activity.startActivityForResult(intent, REQUEST_DISK_FILES);
    }

    /**
     * Devices from two specific manufacturers, or any device for which
     * AttachmentUploader.needsCustomVideoPicker is true, use the in-app VoiceFileSelectActivity,
     * whose result carries a "video_uri" string. Every other device uses the system ACTION_PICK
     * video picker, whose URI comes back through getData. Any failure to launch the system picker,
     * for example when no app handles the intent, is caught, logged and shown as a toast instead
     * of crashing.
     */
    public static void pickVideo(Activity activity, int requestPick,
                                 int requestRecord) {
        if ("Meizu".equals(android.os.Build.MANUFACTURER)
                || "nubia".equals(android.os.Build.MANUFACTURER)
                || AttachmentUploader.needsCustomVideoPicker()) {
            Intent intent = new Intent(activity, VoiceFileSelectActivity.class);
            intent.putExtra("Meizu", 3);
            activity.startActivityForResult(intent, requestRecord);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            try {
                activity.startActivityForResult(intent, requestPick);
            } catch (Exception e) {
                ToastUtils.showText(activity, "打开视频文件选择器失败！");
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The web page returns a JSON string under "value" whose "info" field holds the file list, and
     * the REQUEST_WEB_VIEWER branch parses it.
     */
    private void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getWebFileSelectUrl());
        params.setUseClientTool(1);

        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * The album returns its selection under the same "selectedBmp" key it receives here.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("canChooseOriginalImg", 1); // 能选择原图
        intent.putExtra("imgMaxSize", maxImageSize);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * The cloud-disk list returns a "data" bundle holding "selectedCloudList", which the
     * REQUEST_CLOUD_FILE branch reads.
     */
    private void openCloudFiles() {
        Intent intent = new Intent(activity, CloudFileListActivity.class);
        Bundle params = new Bundle();
        params.putInt("editMode", 1);
        intent.putExtra("args", params);
        activity.startActivityForResult(intent, REQUEST_CLOUD_FILE);
    }

    /**
     * createIntent can return null; in that case no selector is launched and no result will
     * arrive.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false);
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_RESOURCE);
        }
    }

    /**
     * The page returns a JSON string under "value" whose "info" items use the dataName, dataSize
     * and dataType keys.
     */
    private void openWebAppViewer() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.getResourceSelectUrl());
        intent.putExtra("useClientTool", 1);
        activity.startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * Runs NoteSearchFragment in choice mode with a limit of 10; the chosen notes return under
     * "listSelectedNote".
     */
    private void openNoteSelector() {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteSearchFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_32);
        activity.startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Form fields for the add-data request. dataStr carries the whole selectInfo JSON text built
     * by submitSelection or by the web-viewer branch.
     */
    @NonNull
    private ArrayList<NameValuePair> buildParams(String courseId,
                                                 String rootId, String dataStr) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("courseId", courseId));
        params.add(new BasicNameValuePair("rootId", rootId));
        params.add(new BasicNameValuePair("dataStr", dataStr));
        return params;
    }

    /**
     * Dispatches on requestCode alone and receives no result code. Every branch except the photo
     * branch reads data without a null check, so data is expected to be non-null here.
     */
    public void onActivityResult(int requestCode, Intent data) {
        // The camera writes to the EXTRA_OUTPUT file instead of returning image data, so the path
        // comes from photoFile. The single image goes to the uploader with REQUEST_WEB_IMAGES as
        // its request code, and the branch for that code submits the uploaded result.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            selectedImages.clear();
            ImageItem item = new ImageItem();
            item.setImagePath(photoFile.getPath());
            selectedImages.add(item);
            jsProtocol.startImageUpload(activity, selectedImages, REQUEST_WEB_IMAGES);
        } else if (requestCode == REQUEST_ALBUM) {
            selectedImages.clear();
            // An empty or missing album selection still starts an upload, with an empty list.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                    .getSerializableExtra("selectedBmp");
            if (!CollectionUtils.isEmpty(images)) {
                selectedImages.addAll(images);
            }
            jsProtocol.startImageUpload(activity, selectedImages, REQUEST_WEB_IMAGES);
        } else if (requestCode == REQUEST_CLOUD_FILE) {
            // A missing "data" bundle submits nothing. A bundle whose list is empty still submits,
            // because Gson turns the empty model list into "[]".
            Bundle bundle = data.getBundleExtra("data");
            List<CloudDiskFile1> cloudFileList = new ArrayList<>();
            if (bundle != null) {
                ArrayList<CloudDiskFile1> list = bundle
                        .getParcelableArrayList("selectedCloudList");
                if (!CollectionUtils.isEmpty(list)) {
                    cloudFileList.addAll(list);
                }

                List<Object> forwardItemModelList = new ArrayList<>();
                for (CloudDiskFile1 cloudDiskFile1 : cloudFileList) {
                    // Null entries are skipped, so the submitted list can be shorter than the
                    // selection.
                    if (cloudDiskFile1 != null) {
                        forwardItemModelList.add(forwardManager.createFromCloudFile(cloudDiskFile1, userManager));
                    }
                }
                submitSelection(GsonHelper.getInstance().toJson(forwardItemModelList));
            }
        } else if (requestCode == REQUEST_WEB_IMAGES) {
            // Expects a JSON array of objects with name, objectid, size and type. A missing key or
            // malformed JSON abandons the whole batch and shows the failure toast, and an empty
            // array submits nothing.
            String images = data.getStringExtra("images");
            try {
                selectedImages.clear();

                Log.e(TAG, "images" + images);

                JSONArray jsonArray = new JSONArray(images);
                List<Object> forwardItemModelList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CloudDiskFile1 cloudDiskFile1 = new CloudDiskFile1();
                    cloudDiskFile1.setName(jsonObject.getString("name"));
                    cloudDiskFile1.setIsfile(true);
                    cloudDiskFile1.setObjectId(jsonObject
                            .getString("objectid"));
                    cloudDiskFile1.setSize(jsonObject.getString("size"));
                    cloudDiskFile1.setSuffix(jsonObject.getString("type"));
                    forwardItemModelList.add(ForwardManager.getInstance().createFromCloudFile(cloudDiskFile1, userManager));
                }
                if (!CollectionUtils.isEmpty(forwardItemModelList)) {
                    submitSelection(GsonHelper.getInstance().toJson(forwardItemModelList));
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                ToastUtils.showText(activity, "添加失败");
            }
        } else if (requestCode == REQUEST_NOTE) {
            // A null or empty note list submits nothing.
            ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
            List<Object> forwardItemModelList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(notes)) {
                for (Note note : notes) {
                    forwardItemModelList.add(ForwardManager.getInstance().createFromNote(note, activity));
                }
                submitSelection(GsonHelper.getInstance().toJson(forwardItemModelList));
            }
        } else if (requestCode == REQUEST_RESOURCE) {
            Bundle bundle = data.getBundleExtra("data");
            List<Object> forwardItemModelList = new ArrayList<>();
            if (bundle != null) {
                // The selected Parcelable resources are serialized by Gson as they are, with no
                // conversion through ForwardManager.
                ArrayList<Parcelable> list = bundle.getParcelableArrayList("selectedResource");
                if (!CollectionUtils.isEmpty(list)) {
                    forwardItemModelList.addAll(list);
                    submitSelection(GsonHelper.getInstance().toJson(forwardItemModelList));
                }
            }
        } else if (requestCode == REQUEST_DISK_FILES) {
            // Unlike the other branches, an empty or missing file list shows a failure toast.
            ArrayList<CloudDiskFile1> cloudDiskFiles = data.getParcelableArrayListExtra("data");
            if (!CollectionUtils.isEmpty(cloudDiskFiles)) {
                List<Object> models = new ArrayList<>();
                for (CloudDiskFile1 file : cloudDiskFiles) {
                    if (file != null) {
                        models.add(forwardManager.createFromCloudFile(file, userManager));
                    }
                }
                submitSelection(GsonHelper.getInstance().toJson(models));
            } else {
                ToastUtils.showText(activity, "选择文件失败!");
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            // Each "info" object is mapped straight onto CloudDiskFile1 by Gson. The branch then
            // wraps selectInfo itself, which yields the same payload submitSelection builds. An
            // empty "info" array still submits "[]".
            String result = data.getStringExtra("value");
            try {
                JSONObject resultObj = new JSONObject(result);
                List<Object> diskFiles = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(resultObj.getString("info"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    CloudDiskFile1 diskFile1 = GsonHelper.getInstance().fromJson(jsonObj.toString(),
                            CloudDiskFile1.class);
                    diskFiles.add(forwardManager.createFromCloudFile(diskFile1, userManager));
                }
                String selectInfo = GsonHelper.getInstance().toJson(diskFiles);
                JSONObject json = new JSONObject();
                json.put("selectInfo", selectInfo);
                startSubmitLoader(json.toString());
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            // Reads items with the dataName, objectid, dataSize and dataType keys. Any JSON error
            // drops the whole batch and is only logged, with no toast.
            String result = data.getStringExtra("value");
            try {
                JSONObject resultObj = new JSONObject(result);
                List<Object> diskFiles = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(resultObj.getString("info"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CloudDiskFile1 cloudDiskFile1 = new CloudDiskFile1();
                    cloudDiskFile1.setName(jsonObject.getString("dataName"));
                    cloudDiskFile1.setIsfile(true);
                    cloudDiskFile1.setObjectId(jsonObject.getString("objectid"));
                    cloudDiskFile1.setSize(jsonObject.getString("dataSize"));
                    cloudDiskFile1.setSuffix(jsonObject.getString("dataType"));
                    diskFiles.add(forwardManager.createFromCloudFile(cloudDiskFile1, userManager));
                }
                submitSelection(GsonHelper.getInstance().toJson(diskFiles));
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            // The system picker returns a content URI. The upload result arrives later through
            // jsResultCallback rather than through onActivityResult.
            Uri uri = data.getData();
            jsProtocol.uploadVideo(activity, uri, jsResultCallback);
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            // The in-app selector returns a string, which is parsed into a Uri before the same
            // upload path is used.
            String videoPath = data.getStringExtra("video_uri");
            Uri uri = Uri.parse(videoPath);
            jsProtocol.uploadVideo(activity, uri, jsResultCallback);
        }
    }

    /**
     * Stores the serialized list as a string value, so the list is JSON text nested inside JSON.
     * For example, [{"a":1}] becomes {"selectInfo":"[{\"a\":1}]"}, and that whole string is sent
     * as dataStr.
     */
    private void submitSelection(String selectInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("selectInfo", selectInfo);
            startSubmitLoader(jsonObject.toString());
            Log.e(TAG, jsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Set on every submission DataLoader. Its background hook does nothing, so all result handling
     * happens in onLoadFinished, which LoaderManager calls on the main thread.
     */
    DataLoader.OnCompleteListener resultListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int loaderId, Result result) {
        }

    };

    /**
     * onCreateLoader gives the args bundle built by startSubmitLoader (apiUrl and parameters) to a
     * DataLoader.
     */
    private class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle bundle) {
            DataLoader loader = new DataLoader(activity, bundle);
            loader.setOnCompleteListener(resultListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // The loader is destroyed before its result is handled, so a later initLoader with id
            // 1 starts a new request instead of redelivering this cached result.
            activity.getLoaderManager().destroyLoader(loader.getId());

            try {
                // Empty raw data produces no toast and no completion callback. A false status
                // still notifies completion. A missing "status" key throws, which is only logged.
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    JSONObject json = new JSONObject(result.getRawData());
                    if (json.getBoolean("status")) {
                        ToastUtils.showText(activity, "添加成功");
                    } else {
                        ToastUtils.showText(activity, "添加失败");
                    }
                    notifyCompletion();
                }
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
            activity.getLoaderManager().destroyLoader(loader.getId());
        }
    }

    /**
     * The listener is optional and is notified only if one has been set.
     */
    private void notifyCompletion() {
        if (completeListener != null) {
            completeListener.onCompleted();
        }
    }

    /**
     * Needs mounted external storage; otherwise it shows a toast and returns without launching the
     * camera.
     */
    private void takePhoto() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showTextRes(activity, R.string.msg_no_sdcard);
            return;
        }

        File topicImgDir = new File(AppConstants.BASE_DIR + "/topicimg/");
        if (!topicImgDir.exists()) {
            topicImgDir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        // The yyyyMMddHHmmssSSS pattern gives a 17-digit millisecond timestamp, so two captures
        // taken in the same millisecond would share a name.
        photoFileName = timeStampFormat.format(new Date()) + ".jpg";
        photoFile = new File(topicImgDir, photoFileName);
        Uri uri = Uri.fromFile(photoFile);
        // ORIENTATION 0 is passed to the capture intent, and EXTRA_OUTPUT tells the camera where
        // to write, which is the file the photo branch later reads.
        intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * initLoader reuses an existing loader with the same id and ignores new args, so loader 1 is
     * destroyed first to make each submission send its own payload. A new submission replaces any
     * earlier one still using id 1 on the host's LoaderManager.
     */
    private void startSubmitLoader(String selectInfo) {
        activity.getLoaderManager().destroyLoader(1);
        String url = CourseUrls.getAddDataUrl();
        Bundle args = new Bundle();
        ArrayList<NameValuePair> params = buildParams(courseId, rootId, selectInfo);
        args.putSerializable("parameters", params);
        args.putString("apiUrl", url);
        activity.getLoaderManager().initLoader(1, args, new SubmitLoaderCallbacks());
    }

    public void setCompleteListener(OnSubmitCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Passed to uploadVideo as its callback. It handles the JSON of one uploaded video, using the
     * lowercase datasize key unlike the image branches, and submits it as a one-item list. Empty
     * results are ignored and parse errors are only logged.
     */
    private class CloudFileResultHandler implements JsonResultListener {
        @Override
        public void onResult(String result) {
            if (!StringUtils3.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    CloudDiskFile1 cloudDiskFile1 = new CloudDiskFile1();
                    ArrayList<Object> forwardItemModels = new ArrayList<>();
                    cloudDiskFile1.setSize(jsonObject.getString("datasize"));
                    cloudDiskFile1.setObjectId(jsonObject.getString("objectid"));
                    cloudDiskFile1.setIsfile(true);
                    cloudDiskFile1.setSuffix(jsonObject.getString("type"));
                    cloudDiskFile1.setName(jsonObject.getString("name"));
                    forwardItemModels.add(ForwardManager.getInstance().createFromCloudFile(cloudDiskFile1, userManager));
                    submitSelection(GsonHelper.getInstance().toJson(forwardItemModels));
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    public interface JsonResultListener {
        void onResult(String result);
    }

    /**
     * Called after a submission response that has non-empty raw data and a readable status,
     * whether that status was true or false.
     */
    public interface OnSubmitCompleteListener {
        void onCompleted();
    }
}
