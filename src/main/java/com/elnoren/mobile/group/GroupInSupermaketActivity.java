/*
 * Hosts two pages in a pager that does not swipe: position 0 is the group list and position 1 is a
 * web app page built from the WebViewerParams passed in the intent. A radio group switches pages,
 * and the top-right menu button shows only on the group list. Picking that tab also asks
 * GroupManager to ensure groups are loaded. The menu reads the list's current group to choose
 * between folder and group actions, and it launches editors with request codes 0 and 1.
 * onActivityResult refreshes GroupManager when those editors report a change, and Back is offered
 * to the group list first.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.common.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupEditHelper;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupCateFragment;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppFragmentFactory;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.MenuPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupInSupermaketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pager positions, which match the order in which initFragments adds fragments to the list.
     */
    private static final int TAB_LEFT = 0;
    private static final int TAB_RIGHT = 1;
    private RadioGroup tabGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private NoScrollViewPager viewPager;

    private GroupListFragment groupListFragment;
    private WebAppViewerFragment webAppFragment;

    private WebViewerParams webViewerParams;
    private Button leftButton;
    private Button rightButton;
    /**
     * Re-read from the group list each time a menu action runs, so it reflects the level shown at
     * that moment.
     */
    private Group currentGroup;
    /**
     * Backing list for FragmentListAdapter; a fragment's index here is its pager position.
     */
    private List<Fragment> fragments=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupsupermaket_activity);
        webViewerParams= (WebViewerParams) getIntent().getExtras().getParcelable("webViewerParams");
        // Setup continues only when the launching intent carried webViewerParams.
        if (webViewerParams ==null) {
            return;
        }

        initViews();
        initFragments();
        initListeners();
        // The activity opens on the web page tab, which matches the menu button being hidden in
        // initFragments.
        viewPager.setCurrentItem(TAB_RIGHT,false);
    }

    private void initViews() {
        tabGroup= (RadioGroup) findViewById(R.id. rgContainer);
        leftRadio= (RadioButton) findViewById(R.id. rbtnLeft);
        rightRadio= (RadioButton) findViewById(R.id. rbtnRight);
        viewPager= (NoScrollViewPager) findViewById(R.id. viewpager);
        leftButton = (Button) findViewById(R.id. btnLeft);
        rightButton= (Button) findViewById(R.id. btnRight);
        // The right button gets a drawable on its left side, and through onClick it opens the
        // popup menu.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable .home_menu_left,0,0,0);
        leftButton.setOnClickListener( this);
        rightButton.setOnClickListener( this);
        rightButton.setVisibility(View. VISIBLE);
    }

    private void initFragments() {
        Bundle bundle=new Bundle();
        bundle.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.HIDE.ordinal());
        groupListFragment= GroupListFragment.newInstance( bundle);
        // Both values are set on the params object before WebAppFragmentFactory.create reads it.
        webViewerParams.setIsOffline(2);
        webViewerParams.setLoadType(0);
        webAppFragment= WebAppFragmentFactory.create(webViewerParams);


        // Order matters here: position 0 is the group list and position 1 is the web page.
        fragments.add(groupListFragment);
        fragments.add(webAppFragment);

        viewPager.setCurrentItem(TAB_RIGHT,false);
        // Overrides the VISIBLE set in initViews because the pager starts on the web page; the tab
        // listener shows the button again for the group list.
        rightButton.setVisibility(View.GONE);
        viewPager.setNoScroll( true);
        // With swiping turned off, the radio tabs are the only way to change pages.
        viewPager.setAdapter( new FragmentListAdapter(getSupportFragmentManager()));
        // After a turn the pager shows the group list the FragmentManager restored; the menu and Back ask that one
        Fragment shown = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (shown instanceof GroupListFragment) {
            groupListFragment = (GroupListFragment) shown;
        }
    }

    private void initListeners() {
        tabGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId() == R.id. rbtnLeft) {
                    viewPager.setCurrentItem( TAB_LEFT, false);
                    rightButton. setVisibility(View.VISIBLE);
                    // Each switch to the group list asks GroupManager to ensure groups are loaded,
                    // with this activity as the context.
                    GroupManager.getInstance(GroupInSupermaketActivity.this).ensureLoaded(GroupInSupermaketActivity.this);
                } else {
                    viewPager.setCurrentItem( TAB_RIGHT, false);
                    rightButton. setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id= view.getId();
        // btnLeft goes through onBackPressed, so the group list gets the chance to consume the
        // press first.
        if (id == R.id. btnLeft) {
            onBackPressed();
        } else if (id == R.id. btnRight) {
            showMenu(view);
        }
    }

    // Shows the group or folder menu depending on the current level of the group list
    private void showMenu(View view) {
        final List<String> menuList = new ArrayList<>();
        currentGroup = groupListFragment.getCurrentGroup();
        // No current group, or any nonzero folder level, selects the folder menu; only level 0
        // with a group selected gets the group menu.
        if (currentGroup == null
                || GroupNavigator.getFolderLevel(currentGroup) != 0) {
            menuList.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        } else {
            menuList.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
        }

        final MenuPopup menu = new MenuPopup();


        menu.setItems(GroupInSupermaketActivity.this, menuList);
        menu.show(view, Gravity.RIGHT | Gravity.TOP);

        // Items are matched by their text against string resources, so the menu arrays must hold
        // exactly these strings; an unmatched item only closes the menu.
        menu.setOnItemClickListener(new MenuPopup.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                menu.dismiss();

                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {

                    // Request code 1 marks folder creation, and onActivityResult refreshes the
                    // groups when it returns RESULT_OK.
                    Intent intent = GroupFolderEditorActivity.newIntent(GroupInSupermaketActivity.this, null);
                    startActivityForResult(intent, 1);
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_group))) {
                    openCreateGroup();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_join))) {
                    openJoinGroup();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    // Request code 0 sends the result to the branch in onActivityResult that
                    // checks the changed flag.
                    openGroupEditor(0);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // On the group list, the fragment's own back handling runs first; the activity goes back
        // only when the fragment reports that it did not consume the press.
        if(viewPager.getCurrentItem()==0){
            if (null!=groupListFragment&&!groupListFragment.onBackPressed()){
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }



    }

    private void openCreateGroup() {
        Intent intent = new Intent(GroupInSupermaketActivity.this, CreateNewGroupActivity.class);
        currentGroup = groupListFragment.getCurrentGroup();
        // Nothing is launched when there is no current group.
        if (currentGroup == null)
            return;
        // The current group's id is sent to CreateNewGroupActivity as folderid.
        intent.putExtra("folderid", currentGroup == null ? "0" : currentGroup.getId());
        startActivity(intent);
    }

    private void openJoinGroup() {
        // Builds a fixed category named 小组 with ispublic 0, then opens ContainerFragmentActivity
        // with GroupCateFragment's class name under class and its arguments bundle under data.
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        if (cate != null) {
            Intent intent = new Intent(GroupInSupermaketActivity.this, ContainerFragmentActivity.class);
            intent.putExtra("class", GroupCateFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("cate", cate);
            bundle.putBoolean("isShowTopBar",true);
            intent.putExtra("data", bundle);
            startActivity(intent);
        }
    }

    private void openGroupEditor(int requestCode) {
        currentGroup = groupListFragment.getCurrentGroup();
        if (currentGroup == null)
            return;
        // The editor receives a GroupId that copies the current group's id, bbs id, folder flag
        // and folder id.
        GroupId id = new GroupId();
        id.setId(currentGroup.getId());
        id.setBbsId(currentGroup.getBbsid());
        id.setIsFolder(currentGroup.getIsFolder());
        id.setFolderId(currentGroup.getFolderId());
        GroupEditHelper.startEdit(this, id, requestCode, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // the page's own requests (its file chooser) go back to it
        // Code 0 comes from openGroupEditor: the list refreshes only when the result bundle's
        // changed flag is true, and a missing intent or bundle counts as unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle resultBundle = data.getBundleExtra("result");
                if (resultBundle != null) {
                    boolean changed = resultBundle.getBoolean("changed");
                    if (changed) {
                        GroupManager.getInstance(GroupInSupermaketActivity.this).load(GroupInSupermaketActivity.this, GroupManager.LoadMode.REFRESH);
                    }
                }
            }
        }else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                GroupManager.getInstance(GroupInSupermaketActivity.this).load(GroupInSupermaketActivity.this, GroupManager.LoadMode.REFRESH);
            }
        }
    }
    /**
     * An inner class, so getItem can read the activity's fragments list. FragmentPagerAdapter
     * calls getItem only when its FragmentManager holds no fragment under that position's tag,
     * which is why initFragments looks up the restored group list.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {
        public FragmentListAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
