/*
 * Opens a video player screen and fills its playlist from whichever source the launching intent
 * names. A VIEW intent goes straight to playFromIntent; otherwise videoType picks network series
 * (1), where the from extra chooses a JSON thread, an XML thread, a list loader or a single item,
 * or local playback (0). The loader threads post to the handler: message 1 carries one bean,
 * message 0 ends the list, with or without a list attached. releasePlayer cancels threads and
 * loaders before finishing, and each create sends PAUSE_ACTION, the action AudioPlayerService
 * pauses on.
 */
package com.elnoren.video.player;

import com.elnoren.mobile.ApiUrls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.elnoren.video.parser.ScribeHandler;
import com.elnoren.video.parser.ScribeListener;
import com.elnoren.video.playlist.ScribeParser;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioAction;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.support.DebugLog;
import com.elnoren.video.support.NetworkUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SsvideoPlayerActivity extends BasePlayerActivity {

    /**
     * Values of the from extra that onCreate matches.
     */
    public static final String OPEN_COURSE_FROM = "opencource";

    public static final String WEBAPP_FROM = "webapp";
    
    public static final String TITLE_VIDEO_FROM = "tittlevideo"; // 标题页视频列表
    
	private final String TAG = SsvideoPlayerActivity.class.getSimpleName();
	private String seriesListUrl = ApiUrls.getServer() + "/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=";
	
	private SeriesXmlLoader xmlLoader;
	private SeriesJsonLoader jsonLoader;
	private PlayListLoader listProvider;
	/**
	 * Set to "gydzjc" for that source; SeriesJsonLoader reads it to use its own JSON parsing
	 * instead of ScribeParser.
	 */
	public String sourceType;//判断资源来源
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			videoType = 2;
		}else{
			// Non-VIEW launches must carry extras, since every later branch reads them.
			extras = intent.getExtras();
			videoType = extras.getInt("videoType");
			
			int srcType = intent.getIntExtra("srcType", 0);
			// Source type 10 describes one file through plain extras; it is wrapped in a bean and
			// stored as playListBean so loadSeriesInfo and later branches treat it like any other
			// item.
			if(srcType == 10){
				SSVideoPlayListBean bean = new SSVideoPlayListBean();
				bean.setnCurrentPlay(1);
				bean.setnCurrentPlayTime(0);
				bean.setnVideoType(1);
				bean.setStrSeriesId(intent.getStringExtra("seriesId"));
				String title = intent.getStringExtra("title");
				bean.setStrVideoFileName(title);
				bean.setStrVideoName(title);
				bean.setStrVideoLocalPath(intent.getStringExtra("path"));
				
				extras.putSerializable("playListBean", bean);
			}
		}
		
		if(videoType == 1){
			loadSeriesInfo();
			
			String from = extras.getString("from");
			if(from != null && from.equals("subscription")){
				int resourceType = extras.getInt("resourceType");
				// Needs seriesInfo, which loadSeriesInfo builds from SeriesInfo or playListBean;
				// with neither it is null here.
				startJsonLoad(seriesInfo.getSerid(),resourceType);
			}else if("gydzjc".equals(from)){
        		sourceType="gydzjc";
        		startJsonLoad(extras.getString("videoListUrl"),0);
        	}else if(from != null && from.equals(OPEN_COURSE_FROM)){
				// The activity is the loader's listener, so loaded pages arrive in
				// onPlayListLoaded.
				usesPlaylist = true;
				if (listProvider == null) {
					listProvider = new OpenCourseListLoader();
					listProvider.setListener(this);
				}
				listProvider.load(extras.getString("videoListUrl"));
			}else if (from != null && from.equals(TITLE_VIDEO_FROM)) {
				usesPlaylist = true;
				
				SSVideoPlayListBean item = (SSVideoPlayListBean) extras.getSerializable("playListBean");
				List<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
				list.add(item);
				// The single item takes the same handler path as a loaded list: message 0 with a
				// one-item list.
				Message msg = handler.obtainMessage(0, list);
				msg.sendToTarget();			
			} else if (from != null && from.equals(WEBAPP_FROM)) {
				String videoListString = extras.getString("videoListString");
				if (listProvider == null) {
					listProvider = new WebAppListLoader(videoListString);
					listProvider.setListener(this);
				}
				listProvider.load(null);
			} else {
				// Default: the XML list for the series id appended to seriesListUrl.
				startXmlLoad(getSeriesListUrl()+seriesInfo.getSerid());
			}
		}else if(videoType == 0){
			loadingView.setVisibility(View.GONE);
			String from = extras.getString("from");
			if(from != null && from.equals(OPEN_COURSE_FROM)){
				usesPlaylist = true;
			}
			loadSeriesInfo();
			controlsView.setVisibility(View.GONE);
			loadLocal();
		}else if(videoType == 2){
			controlsView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			playFromIntent();
		}
		
		 // Sent on every create, after the chosen load has been started.
		 sendAction(AudioAction.PAUSE_ACTION);
	}
	
	/*
	 * 通过链接JSON接口加载视频信息
	 */
	public void startJsonLoad(String seriesJsonUrl,int resourceType){
		// Starts a new thread only when none exists or the last was cancelled; a finished,
		// uncancelled loader prevents another start.
		if (jsonLoader == null || jsonLoader.isCancelled()) {
        	jsonLoader = new SeriesJsonLoader(seriesJsonUrl,resourceType);
        	jsonLoader.start();
		}
	}
	public void startXmlLoad(String seriesXmlUrl){
		if (xmlLoader == null || xmlLoader.isCancelled()) {
        	xmlLoader = new SeriesXmlLoader(seriesXmlUrl);
        	xmlLoader.start();
		}
	}
	
    /**
     * SeriesInfo wins; otherwise a VideoSeriesInfo is built from playListBean's id, abstract and
     * score fields, and the title view keeps its text.
     */
    private void loadSeriesInfo() {
        seriesInfo = (VideoSeriesInfo) extras.getSerializable("SeriesInfo");
        if (seriesInfo != null) {
            titleView.setText(seriesInfo.getTitle());
        } else {
            SSVideoPlayListBean item = (SSVideoPlayListBean) extras
                    .getSerializable("playListBean");

            if (item != null) {
                seriesInfo = new VideoSeriesInfo();
                seriesInfo.setSerid(item.getStrSeriesId());
                seriesInfo.setAbstracts(item.getStrAbstract());
                seriesInfo.setScore(item.getStrScore());
                seriesInfo.setScoreCount(item.getStrScoreCount());
            }
        }
    }
    
	@Override
	protected void releasePlayer() {
		super.releasePlayer();
        // Detaching and cancelling stop running loads from posting to a finishing activity; the
        // threads themselves still run to their end.
        if (listProvider != null) {
        	listProvider.setListener(null);
        }
        if (xmlLoader != null) {
        	xmlLoader.setCancelled(true);
        }

        if (jsonLoader != null) {
        	jsonLoader.setCancelled(true);
        }
		finish();
	}
    
    protected String getSeriesListUrl() {
        return seriesListUrl;
    }

    
    @Override
    public void onPlayListLoaded(List<SSVideoPlayListBean> list,
    		VideoSeriesInfo seriesInfo, int totalCount, int currentPage) {
		super.onPlayListLoaded(list, seriesInfo, totalCount, currentPage);
		// Only in list state 6 does playlist mode follow listProvider.hasMore().
		if (listState == 6) {
			usesPlaylist = listProvider.hasMore();
		}
    }
    
    class SeriesJsonLoader extends Thread {
    	private String seriesUrl;
		/**
		 * Read on the loader thread and written from the UI thread.
		 */
		private volatile boolean cancelled = false;
		
    	public SeriesJsonLoader(String seriesJsonUrl,int resourceType) {
			this.seriesUrl = seriesJsonUrl;
		}
    	
    	@Override
    	public void run() {
    		List<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
    		
    		// For the gydzjc source, beans are posted one by one as message 1 and the list sent at
    		// the end stays empty; otherwise ScribeParser fills the list from JSON_URL_FORMAT
    		// applied to the url.
    		if("gydzjc".equals(sourceType)){
    			parseSeriesJson(seriesUrl);
    		}else{
    			ScribeParser.parseVideoList(String.format(JSON_URL_FORMAT, seriesUrl),list);
    			
    		}
    		
    		// The state is set even when cancelled; only the message is held back.
    		stateController.setState(2);
    		DebugLog.log("seriesJsonUrl=" + seriesUrl);
    		
    		// Message 0 is sent whether or not parsing produced anything.
    		if (!cancelled) {
    			handler.obtainMessage(0, list).sendToTarget();
    		}
    	}
    	
    	
		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
    	
		/*
		 * 自定义解析json.加载讲座list
		 */
		private void parseSeriesJson(String url){
			String result = NetworkUtils2.httpGetString(url);
			// A failed request returns without posting anything; run still sends the end message.
			if (result == null)
				return;
			
			try {
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("result");
				if (array == null)
					return;
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject gives null for non-object entries, which are skipped;
					// getString throws on a missing key, and the catch then stops parsing with
					// beans already posted kept.
					JSONObject item = array.optJSONObject(i);
					if (item == null)
						continue;
					
					SSVideoPlayListBean bean = new SSVideoPlayListBean();
					
					// Every bean starts at episode 1, time 0 and video type 1; the series field
					// becomes the video name and the title the file name.
					bean.setnCurrentPlay(1);
					bean.setnCurrentPlayTime(0);
					bean.setnVideoType(1);
					
					bean.setStrM3u8Url(item.getString("m3u8"));
					bean.setStrPlayTimes(item.getString("playtimes"));
					bean.setStrRemoteCoverUrl(item.getString("coverurl"));
					bean.setStrScore(item.getString("score"));
					bean.setStrScoreCount(item.getString("scorecount"));
					bean.setStrSeriesId(item.getString("seriesid"));
					bean.setStrSpeaker(item.getString("owner"));
					bean.setStrCateId(item.getString("cateid"));
					bean.setStrVideoId(item.getString("id"));
					bean.setStrVideoName(item.getString("series"));
					bean.setStrVideoFileName(item.getString("title"));
					bean.setStrVideoRemoteUrl(item.getString("mp4"));
					
					if (!cancelled) {
						handler.obtainMessage(1, bean).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    } 
    
    class SeriesXmlLoader extends Thread {
    	private String seriesXmlUrl;
		private volatile boolean cancelled = false;
    	public SeriesXmlLoader(String seriesXmlUrl) {
			this.seriesXmlUrl = seriesXmlUrl;
		}
    	
    	@Override
    	public void run() {
    		URL url = null;
    		try {
    			url = new URL(seriesXmlUrl);
                Log.v(TAG, "seriesXMLUrl = " + seriesXmlUrl);
    		} catch (MalformedURLException e1) {
    			e1.printStackTrace();
    		}
    		
    		try {
    			SAXParserFactory spf = SAXParserFactory.newInstance();
    			XMLReader xr = spf.newSAXParser().getXMLReader();
    			// 禁止解析外部实体
    			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			
    			// ScribeHandler reports each parsed item and the end of the document; each is
    			// posted only if not cancelled.
    			xr.setContentHandler(
    					new ScribeHandler(new ScribeListener() {
					
					@Override
					public void onItem(SSVideoPlayListBean item) {
						if (!cancelled) {
							handler.obtainMessage(1, item).sendToTarget();
						}
					}
					
					@Override
					public void onEnd() {
						if (!cancelled) {
							handler.obtainMessage(0).sendToTarget();
						}
					}
					})
    			);

    			InputStream in = url.openStream();
    			try {
    				xr.parse(new InputSource(in));
    			} finally {
    				// Closes the stream even when parsing throws.
    				in.close();
    			}
    			
    		} catch (SAXException e) {
    			e.printStackTrace();
    			// Parse and network errors still send message 0, so the handler gets the end of
    			// the list; a parser configuration error sends nothing.
    			if (!cancelled) {
    				handler.obtainMessage(0).sendToTarget();
    			}
    		} catch (ParserConfigurationException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    			if (!cancelled) {
    				handler.obtainMessage(0).sendToTarget();
    			}
    		}
    	}
    	
    	public boolean isCancelled() {
			return cancelled;
		}
    	
    	public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
    }
}
