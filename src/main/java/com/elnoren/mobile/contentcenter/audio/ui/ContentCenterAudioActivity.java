/*
 * Top-level audio screen: it fetches the type-4 category list, fills a SelectCateMenu with it, and
 * drives the AudioContentFragment declared in its layout by handing it a category id and
 * reloading. The first category is selected automatically once the fetch ends, and later choices
 * arrive through onCateSelected from the menu. An AccountService binding, held for the activity's
 * lifetime, gates the upload button, and the search button opens a separate search screen.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.CataListTask;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.widget.SelectCateMenu;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.TaskCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声读物
 */
public class ContentCenterAudioActivity extends LegacyFragmentActivity implements
		 View.OnClickListener,SelectCateMenu.OnCateSelectedListener{
	private TextView titleView;
	private ImageView backButton;
	private ImageView uploadButton;
	private ImageView searchButton;
	private SelectCateMenu cateMenu;
	private List<RssCataInfo> cataList;
	private AudioContentFragment audioFragment;
	private AccountService.AccountBinder accountBinder;
	private AccountConnection accountConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_add_audio);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.btnBack);
		
		uploadButton = (ImageView) findViewById(R.id.btnaudioUpload);
		searchButton = (ImageView) findViewById(R.id.btnSearch);
		searchButton.setVisibility(View.VISIBLE);	
		uploadButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);		 
		
		cateMenu= (SelectCateMenu) findViewById(R.id.llcateView);
		cateMenu.setmCallback(this);
		
		titleView.setText("有声读物");
		backButton.setOnClickListener(this);
		cataList = new ArrayList<RssCataInfo>();
		// Every later use checks audioFragment for null, because findFragmentById returns null
		// when no fragment has that id.
		audioFragment = (AudioContentFragment) getSupportFragmentManager()
				.findFragmentById(R.id.content_fragment);
		accountConnection = new AccountConnection();
		// Flags 0 bind without creating the service, so accountBinder stays null until it connects
		// and upload taps do nothing before then.
		bindService(new Intent(this, AccountService.class), accountConnection, 0);
		loadCatas();		
	}	
	
	private void loadCatas() {
		cataList = new ArrayList<RssCataInfo>();
		CataListTask task = new CataListTask(this);
		task.setListener(new TaskCallback2() {

			@Override
			public void onPreExecute() {
				// Clearing both the list and the menu's views keeps a repeated load from showing
				// categories twice.
				cataList.clear();
				cateMenu.getContainer().removeAllViews();
			}

			@Override
			public void onPostExecute(Object result) {
		         if(cataList.size()>0)
		         {
		        	 // Selecting the first category here reloads the fragment's channels for it,
		        	 // the same path a menu tap takes.
		        	 onCateSelected(cataList.get(0).getCataId());
			    	 for(int i=0;i<cataList.size();i++)
				     {    
				    	 cateMenu.addCate(cataList.get(i));
				     }
		         }else if (audioFragment != null) {
 					audioFragment.hideWaitBar();
 				}
			}

			@Override
			public void onUpdateProgress(Object result) {
				cataList.add((RssCataInfo) result);
			}
		});
		task.execute(new String[] { ApiUrls.getCataListUrl(4) });
	}	

	@Override
	public void onCateSelected(String cataId) {
		if (audioFragment != null) {
			audioFragment.setCataId(cataId);
			audioFragment.loadChannels(false);
		}
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.btnBack)
		{
			finish();
		}else if (id == R.id.btnSearch) {
	    	//新开页面跳转搜索
			Intent intent = new Intent(this, ContentSearchActivity.class);
			intent.putExtra("channel", 10);
			this.startActivity(intent);
			ContentCenterAudioActivity.this.overridePendingTransition(
					R.anim.alpha_in, R.anim.hold);
			return;
		} else if (id == R.id.btnaudioUpload) { 
			// Upload opens only once the account binder is connected and needLogin reports that no
			// login is needed.
			if (accountBinder != null && 
				!accountBinder.needLogin(this)) 
			{
				Intent intent = new Intent(this, FileUploadActivity.class);
				intent.putExtra("uploadType", UploadFileInfo.audioType);
			    this.startActivity(intent);
			    this.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		}
	}
	
    @Override 
    public void finish()
    {
    	super.finish();
    	overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }
    
	@Override
	protected void onDestroy() {
		// Balances the bindService call in onCreate.
		unbindService(accountConnection);
		super.onDestroy();
	}
	class AccountConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder accountService) {
			// The binder is kept for the upload check in onClick, and onServiceDisconnected leaves
			// it set.
			accountBinder = (AccountService.AccountBinder) accountService;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	}
}
