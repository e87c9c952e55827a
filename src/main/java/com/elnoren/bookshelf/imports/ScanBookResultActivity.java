/*
 * Lists the files found by a book scan, grouped under titled sections, and lets the user pick
 * files and import them into the shelf. onCreate reads the groups and a scanType from the
 * launching intent and builds one row per file, each tied to an ItemHolder kept in itemHolders.
 * For scan types other than book or audio, tapping a row toggles it in selectedFiles and updates
 * the import button; book and audio types instead hand the tapped file to onFileClicked. The
 * import button starts an ImportTask whose ImportCallback dims the screen, reports each file's
 * result back into its row and clears the selection at the end.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.ResourceUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback2;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanBookResultActivity extends LegacyActivity implements OnClickListener{
    private View progressView;
    private TextView importingText;
    private LinearLayout container;
    private List<ImportFileInfo> fileGroups;
    private View blackLayer;
    private LayoutInflater inflater;
    
    /**
     * Files chosen for import; membership depends on ImportFileInfo's equals and hashCode, and the
     * set's size is read as the import total while a task runs.
     */
    private Set<ImportFileInfo> selectedFiles;
    /**
     * Every row created by addItem, searched by onUpdateProgress to restyle the row of a finished
     * file.
     */
    private Set<ItemHolder> itemHolders;
    private ImportTask importTask;
    
    private View waitView;
    private View emptyFolderView;
    private static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.00");
    private Button importButton;
    private ImageView backButton;
    
    /**
     * Read from the "scanType" extra with a default of 0; 0 shows checkboxes and the import
     * button, other values switch rows to the browse style with a next arrow.
     */
    protected int scanType;
    
    @Inject
    private BookDao bookDao;
    
    @Inject
    private ShelfDao shelfDao;
    @Inject
    @Named("uniqueId")
    private String uniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "add_book_scan_result"));
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedFiles = new HashSet<ImportFileInfo>();
        itemHolders = new HashSet<ScanBookResultActivity.ItemHolder>();
        bindViews();
        scanType = getIntent().getIntExtra("scanType", 0);
        
        // Expects a HashMap whose "data" key holds the list of groups; without this extra neither
        // the list nor the empty view is shown and the wait indicator stays visible.
        Serializable serializableExtra = getIntent().getSerializableExtra("files");
        if (serializableExtra != null) {
            HashMap<String, List<ImportFileInfo>> files = (HashMap<String, List<ImportFileInfo>>) serializableExtra;
            if (files != null) {
                fileGroups = files.get("data");
            }
            // An absent or empty group list shows the empty-folder view instead of any rows.
            if (fileGroups != null && fileGroups.size() > 0) {
                populateGroups();
            } else {
                emptyFolderView.setVisibility(View.VISIBLE);
            }
            waitView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        importButton = (Button) view(ResourceUtil.getResourceId(this, "id", "btnImport"));
        backButton = (ImageView) view(ResourceUtil.getResourceId(this, "id", "btnBack"));
        container = (LinearLayout) view(ResourceUtil.getResourceId(this, "id", "viewContainer"));
        blackLayer = view(ResourceUtil.getResourceId(this, "id", "vBlackLayer"));
        progressView = view(ResourceUtil.getResourceId(this, "id", "vImportPorgress"));
        importingText = (TextView)view(ResourceUtil.getResourceId(this, "id", "tvImporting"));
        importButton = (Button) view(ResourceUtil.getResourceId(this, "id", "btnImport"));
        waitView = view(ResourceUtil.getResourceId(this, "id", "pbWait"));
        emptyFolderView = view(ResourceUtil.getResourceId(this, "id", "vEmptyFolder"));
        backButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
    }

    /**
     * Removes existing rows first, so calling this again rebuilds the list rather than appending
     * duplicates.
     */
    public void populateGroups() {
        container.removeAllViews();
        for (ImportFileInfo group : fileGroups) {
            addGroup(group);
        }
    }

    private void addGroup(ImportFileInfo group) {
        // Inflated with the container as parent but not attached, so the root gets layout params
        // from the container; it is added explicitly below.
        LinearLayout groupView = (LinearLayout)inflater.inflate(ResourceUtil.getResourceId(this, "layout", "add_book_scan_group"), container, false);
        LinearLayout groupContianer = (LinearLayout) view(groupView, ResourceUtil.getResourceId(this, "id", "groupContianer"));
        TextView groupTitle = (TextView)groupView.findViewById(ResourceUtil.getResourceId(this, "id", "tvGroupTitle"));
        groupTitle.setText(group.getName());
        container.addView(groupView);
        List<ImportFileInfo> childs = group.getChilds();
        // Each child file becomes a row inside this group's own container, not the outer one.
        for (ImportFileInfo info : childs) {
            addItem(groupContianer, info);
        }
    }

    private void addItem(ViewGroup container, ImportFileInfo info) {
        ItemHolder holder = new ItemHolder();
        View itemView = inflater.inflate(ResourceUtil.getResourceId(this, "layout", "add_book_scan_item"), null);
        holder.nameText = (TextView) view(itemView, ResourceUtil.getResourceId(this, "id", "tvFileName"));
        holder.sizeText = (TextView) view(itemView, ResourceUtil.getResourceId(this, "id", "tvFileSize"));
        holder.checkBox = (CheckBox) view(itemView, ResourceUtil.getResourceId(this, "id", "cbSelector"));
        holder.divider = view(itemView, ResourceUtil.getResourceId(this, "id", "ivDivider"));
        holder.stateText = (TextView) view(itemView, ResourceUtil.getResourceId(this, "id", "tvState"));
        holder.nextIcon = (ImageView) view(itemView, ResourceUtil.getResourceId(this, "id", "ivNext"));
        holder.itemView = itemView;
        holder.fileInfo = info;
        // The whole row receives the click, and onClick reaches the file through this tag.
        itemView.setOnClickListener(this);
        itemView.setTag(holder);
        
        String sizeString = formatSize(info.length());
        // Example: a 1536-byte file gives formatSize "1.50K", shown as "name  (1.50K)".
        sizeString = new StringBuilder().append("  ").append("(").append(sizeString).append(")").toString();
        holder.nameText.setText(info.getName() + sizeString);
        //第一个项没有分割线
        if (container.getChildCount() > 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        
        if (scanType == 0) {
            //已导入的文件不可选中和导入
            if (info.isImported()) {
                holder.stateText.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.stateText.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            // Other scan types browse rather than select: the next arrow replaces both the
            // checkbox and the state label.
            holder.nextIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.stateText.setVisibility(View.INVISIBLE);
        }
        container.addView(itemView);
        itemHolders.add(holder);
    }
    
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every way of closing this screen, including the back button
        // in onClick, uses this exit animation.
        overridePendingTransition(ResourceUtil.getResourceId(this, "anim", "scale_in_left"),
                ResourceUtil.getResourceId(this, "anim", "slide_out_right"));
    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	// Only views whose id is vChild are treated as file rows, so the item layout's root must
    	// carry that id for row taps to register.
    	if(id == ResourceUtil.getResourceId(this, "id", "vChild")) {
    		ItemHolder holder = (ItemHolder) v.getTag();		
    		// Book and audio scan types open the file instead of selecting it; onFileClicked does
    		// nothing here, so any behavior comes from a subclass.
    		if (scanType == UploadFileInfo.bookType || scanType == UploadFileInfo.audioType) {
                onFileClicked(holder.fileInfo);
            } else {
                //已导入的文件，不能被选中
                if (holder.fileInfo.isImported()) {
                    return;
                }
                if (selectedFiles.contains(holder.fileInfo)) {
                    selectedFiles.remove(holder.fileInfo);
                    holder.checkBox.setChecked(false);
                } else {
                    selectedFiles.add(holder.fileInfo);
                    holder.checkBox.setChecked(true);
                }
                // The button shows the selected count only in scanType 0, and is hidden whenever
                // the selection becomes empty, whatever the scan type.
                if (selectedFiles.size() > 0) {
                    if (scanType == 0) {
                        importButton.setVisibility(View.VISIBLE);
                        importButton.setText(getString(ResourceUtil.getResourceId(this, "string", "import_to_bookshelf"), selectedFiles.size()));
                    }
                } else {
                    importButton.setVisibility(View.GONE);
                }
            }
        }  
        else if (id == ResourceUtil.getResourceId(this, "id", "btnImport")) {
            // Tapping import with nothing selected only shows a prompt.
            if (selectedFiles.size() > 0) {
                startImport();
            } else {
                ToastUtils.showToast(getApplicationContext(), ResourceUtil.getResourceId(this, "string", "import_please_select_file"));
            }
        } 
        else if (id == ResourceUtil.getResourceId(this, "id", "btnBack")) {
            finish();
        }
    }

    private void startImport() {
        // Any unfinished previous import is cancelled before the new task is created.
        if (importTask != null && !importTask.isFinished()) {
            importTask.cancel(true);
        }
        importTask = new ImportTask(this);
        // ImportTask's setters are named after the other DAO: setBookDao takes the ShelfDao.
        importTask.setBookDao(shelfDao);
        importTask.setShelfDao(bookDao);
        importTask.setFileInfos(selectedFiles);
        importTask.setCallback(new ImportCallback());
        // The unique id injected into this activity is passed as the task's folder path.
        importTask.setFolderPath(uniqueId);
        importTask.execute(new Void[0]);
    }
    
    /**
     * Hook for scan types that open files on tap; empty here and protected so a subclass can
     * supply the action.
     */
    protected void onFileClicked(ImportFileInfo fileInfo) {
       
    }

    /**
     * Divides by 1024 until the value is under 1024 or the unit reaches T, then prints two
     * decimals with thousands grouping; 5242880 bytes becomes 5120 then 5, printed "5.00M", while
     * 1023 bytes stays "1,023.00B".
     */
    private String formatSize(long size) {
        String[] sizeUnit = new String[]{"B", "K", "M", "G", "T"};
        int unit = 0;
        float dSize = size;
        while (unit < sizeUnit.length - 1 && dSize >= 1024) {
            dSize = dSize / 1024;
            unit++;
        }
        return sizeFormat.format(dSize) + sizeUnit[unit];
    }

    /**
     * direction is a multiple of the view's own height: showing slides from that offset to the
     * view's place and hiding slides from its place to the offset, so 1 moves it in from, and out
     * to, one view-height below. Nothing runs when the view is already in the requested state.
     */
    private void slideAnimate(final View view, boolean show, final int direction) {
        if (show) {
            if(view.getVisibility() != View.VISIBLE){
                TranslateAnimation slideAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, direction, Animation.RELATIVE_TO_SELF, 0.0f);
                slideAnimation.setDuration(400);
                slideAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible as the slide begins so the first frame is drawn.
                        view.setVisibility(View.VISIBLE);
                    }
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(slideAnimation);
            }
        } else {
            if(view.getVisibility() == View.VISIBLE){
                TranslateAnimation slideAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, direction);
                slideAnimation.setDuration(400);
                slideAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Set to GONE only when the slide ends, so the view stays visible while it
                        // moves out.
                        view.setVisibility(View.GONE);
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(slideAnimation);
            }
        }
    }

    /**
     * Same visibility guard as slideAnimate; fading in makes the view visible as the animation
     * starts and runs alpha from 0 to 1 over 400 ms.
     */
    private void fadeAnimate(final View view, boolean fadeIn) {
        if (fadeIn) {
            if(view.getVisibility() != View.VISIBLE){
                AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
                fadeAnimation.setDuration(400);
                fadeAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(fadeAnimation);      
            }
        } else {
            if(view.getVisibility() == View.VISIBLE){
                AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
                fadeAnimation.setDuration(400);
                fadeAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.GONE);
                    }
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(fadeAnimation);      
            }
        }
    }
    
    /**
     * Links a row's views to its file, so progress updates can find and restyle the row for a
     * given ImportFileInfo.
     */
    class ItemHolder {
        TextView nameText;
        TextView sizeText;
        CheckBox checkBox;
        TextView stateText;
        View divider;
        View itemView;
        ImageView nextIcon;
        ImportFileInfo fileInfo;
    }
    
    /**
     * A new instance is made for each import, so importedCount and failedCount start at zero for
     * every run.
     */
    class ImportCallback extends TaskCallback2 {
        private int importedCount;
        private int failedCount;
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fadeAnimate(blackLayer, true);
            // The dark layer fades in behind the progress panel, which slides up from one
            // view-height below its place.
            slideAnimate(progressView, true, 1);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            fadeAnimate(blackLayer, false);
            slideAnimate(progressView, false, 1);
            ToastUtils.showToast(getApplicationContext(), getString(ResourceUtil.getResourceId(ScanBookResultActivity.this, "string", "import_success_import_books"), importedCount));
            // Clearing the selection means the next import starts from nothing; the button label
            // is reset to a count of 0.
            selectedFiles.clear();
            importButton.setText(getString(ResourceUtil.getResourceId(ScanBookResultActivity.this, "string", "import_to_bookshelf"), 0));
        }
        
        @Override
        public void onUpdateProgress(Object info) {
            super.onUpdateProgress(info);
            if (info != null) {
                // Each progress item is the ImportFileInfo just processed, and its isImported flag
                // tells success from failure.
                ImportFileInfo fileInfo = (ImportFileInfo)info;
                if (fileInfo.isImported()) {
                       importedCount++;
                } else {
                    failedCount++;
                    ToastUtils.showToast(getApplicationContext(), getString(ResourceUtil.getResourceId(ScanBookResultActivity.this.getApplicationContext(), "string", "import_fail"), fileInfo.getName()));
                }
                importingText.setText(getString(ResourceUtil.getResourceId(ScanBookResultActivity.this, "string", "importing_file_progress"), fileInfo.getName(), importedCount, selectedFiles.size()));  
                // Remaining count shown on the button: for example 5 selected, 2 imported and 1
                // failed leaves 5 - 2 - 1 = 2.
                importButton.setText(getString(ResourceUtil.getResourceId(ScanBookResultActivity.this, "string", "import_to_bookshelf"), selectedFiles.size() - importedCount - failedCount));
                for (ItemHolder holder : itemHolders) {
                    // Rows are matched with equals; a succeeded file's row gets the imported
                    // label, and a failed one gets its checkbox back, unchecked, so it can be
                    // picked again.
                    if (holder.fileInfo.equals(fileInfo)) {
                        if (holder.fileInfo.isImported()) {
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.checkBox.setVisibility(View.INVISIBLE);
                        } else {
                            holder.stateText.setVisibility(View.INVISIBLE);
                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
           }
        }
    }
}
