/*
 * Binds one row per annotated page into a list view, using a layout resource supplied by the
 * caller. Each row shows a page label, an optional thumbnail, and a summary line. The label maps
 * pageType codes 1 to 9 to fixed names and adds the page number. The summary counts straight
 * lines, free lines, highlights, links and notes. Rows are reused through a holder stored in the
 * view tag, and the five list fields hold only the lists of the row bound last.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class PageNoteAdapter extends BaseAdapter {

	private List<Map<String, Object>> pages;
	private List<Map<String, Object>> lines;
	private List<Map<String, Object>> liberalLines;
	private List<Map<String, Object>> highLights;
	private List<Map<String, Object>> notes;
	private List<Map<String, Object>> links;
	
	private int nightMode = 0;
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Inflated for each new row. It must define the thumbnail, page-number and note-types ids, or
	 * findViewById returns null and binding throws.
	 */
	private int layoutRes; 

	public PageNoteAdapter(Context context, List<Map<String, Object>> pages, int layoutRes) {
		this.context = context;
		this.pages = pages;
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
	}

	public int getCount() {
		return pages.size();
	}

	public Object getItem(int position) {
		return pages.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		final PageHolder holder;
		if (convertView == null) {
			holder = new PageHolder();
			convertView = inflater.inflate(layoutRes,
					null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(ResourceUtil.getResourceId(context,"id","note_iv_thumbnail"));
			holder.pageNum = (TextView) convertView
					.findViewById(ResourceUtil.getResourceId(context,"id","note_tv_pageNum"));
			holder.noteTypes = (TextView) convertView
			.findViewById(ResourceUtil.getResourceId(context,"id","note_tv_noteTypes"));
			convertView.setTag(holder);
		} else {
			holder = (PageHolder) convertView.getTag();
		}
		
		// Reapplied on every bind because a recycled row may carry the other mode's colors.
		if (nightMode == 1){
			int textColor = context.getResources().getColor(ResourceUtil.getResourceId(context,"color","night_mode_text_color"));
			holder.pageNum.setTextColor(textColor);
			holder.noteTypes.setTextColor(textColor);
			holder.thumbnail.setBackgroundResource(ResourceUtil.getResourceId(context,"drawable","book_widget_cover_bg_night"));
		} else {
			int textColor = context.getResources().getColor(ResourceUtil.getResourceId(context,"color","read_set_text_color"));
			holder.pageNum.setTextColor(textColor);
			holder.noteTypes.setTextColor(textColor);
			holder.thumbnail.setBackgroundResource(ResourceUtil.getResourceId(context,"drawable","book_widget_cover_bg"));
		}
		

		// "pageNum" is cast, not converted, so it must be a String or null. "pageType" must be a
		// non-null Integer or unboxing throws.
		String pageNum = (String) pages.get(position).get("pageNum");
		String pageType = "";
		int pageTypeNum = (Integer)pages.get(position).get("pageType");
		// Codes outside 1 to 9 give an empty type name, so the label begins directly with the page
		// wording.
		switch(pageTypeNum){
			case 1: 
				pageType = "封面页";
				break;
			case 2: 
				pageType = "书名页";
				break;
			case 3: 
				pageType = "版权页";
				break;
			case 4: 
				pageType = "前言页";
				break;
			case 5: 
				pageType = "目录页";
				break;
			case 6: 
				pageType = "正文页";
				break;
			case 7: 
				pageType = "插页";
				break;
			case 8: 
				pageType = "附录页";
				break;
			case 9: 
				pageType = "封底页";
				break;
			default: 
				pageType = "";
				break;
		}
		// A null page number clears the label on a recycled row.
		if(null != pageNum){
			holder.pageNum.setText(pageType+"第"+pageNum + "页：");
		} else {
			holder.pageNum.setText("");
		}
		
		Map<String, Object> page = pages.get(position);
		lines = (List<Map<String, Object>>) page.get("lines");
		liberalLines = (List<Map<String, Object>>) page.get("liberalLs");
		highLights = (List<Map<String, Object>>) page.get("highLts");
		notes = (List<Map<String, Object>>) page.get("notes");
		links = (List<Map<String, Object>>) page.get("links");
		Bitmap bitmap = (Bitmap) page.get("bitmap");
		// Visibility is set in both branches so a recycled row does not keep a thumbnail from its
		// previous page.
		if (bitmap != null) {
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageBitmap(bitmap);
		} else {
			holder.thumbnail.setVisibility(View.GONE);
		}
		
		// summary of the note kinds on this page with their counts
		String str = "";
		// Null or empty lists are skipped. For example, three highlights and one link give "高亮线（3）
		// 超链接（1）". A page with none gives an empty string, which also clears a recycled row's
		// text.
		if (lines != null && lines.size() > 0) {
			str += String.format("直线（%d）  ", lines.size());
		}
		if (liberalLines != null && liberalLines.size() > 0) {
			str += String.format("自由线（%d）  ", liberalLines.size());
		}
		if (highLights != null && highLights.size() > 0) {
			str += String.format("高亮线（%d）  ", highLights.size());
		}
		if (links != null && links.size() > 0) {
			str += String.format("超链接（%d）", links.size());
		}
		if (notes != null && notes.size() > 0) {
			str += String.format("批注（%d）", notes.size());
		}
		holder.noteTypes.setText(str);
		return convertView;
	}

	public final class PageHolder {
		public ImageView thumbnail;
		public TextView pageNum;
		public TextView noteTypes;
	}
	
	public void setNightMode(int value)
	{
		this.nightMode = value;
	}
}
