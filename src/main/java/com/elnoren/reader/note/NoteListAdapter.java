/*
 * Binds one row per annotated page into a list view. Each row has a page label, an optional
 * thumbnail, a summary of annotation counts, and up to four numbered tip lines taken from the
 * page's highlight records. The "haszoomimg" flag chooses the layout of a row. When it is true,
 * the row shows the summary, plus up to three tips only if "txtNote" is also true. When it is
 * false, the row hides the summary and shows up to four tips. Rows are reused through a holder
 * kept in the view tag, so every field is set on each bind, and setNightMode picks the colors used
 * by rows bound after the call.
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
import com.elnoren.reader.document.HighLightInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteListAdapter extends BaseAdapter {

	private List<Map<String, Object>> pages;

	/**
	 * 1 selects the night colors; any other value selects the day colors.
	 */
	private int nightMode = 0;
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Labels indexed by each page's pageType value, loaded once in the constructor. A pageType
	 * outside the array's range throws in getView.
	 */
	String[] pageTypes;

	public NoteListAdapter(Context context, List<Map<String, Object>> pages) {
		this.context = context;
		this.pages = pages;
		this.inflater = LayoutInflater.from(context);
		pageTypes = this.context.getResources().getStringArray(ResourceUtil.getResourceId(this.context, "array", "page_type"));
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
		final NoteHolder holder;
		// A new row is inflated and its children cached in a holder; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new NoteHolder();
			convertView = inflater.inflate(
					ResourceUtil.getResourceId(context, "layout", "book_note_list_item_txt"), null);
			holder.tip0 = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "note_iv_tip_txt0"));
			holder.tip1 = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "note_iv_tip_txt1"));
			holder.tip2 = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "note_iv_tip_txt2"));
			holder.tip3 = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "note_iv_tip_txt3"));
			holder.pageInfo = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "note_iv_pageinfo"));
			holder.noteTypes = (TextView) convertView.findViewById(ResourceUtil
					.getResourceId(context, "id", "note_iv_noteTypes"));
			holder.thumbnail = (ImageView) convertView
					.findViewById(ResourceUtil.getResourceId(context, "id",
							"note_tv_thumbnail"));
			convertView.setTag(holder);
		} else {
			holder = (NoteHolder) convertView.getTag();
		}

		// Both values go through toString, so an Integer or a numeric String works. A missing key
		// throws NullPointerException, and non-numeric text throws NumberFormatException.
		int pageType = Integer.parseInt(pages.get(position).get("pageType").toString());
		int pageNum = Integer.parseInt(pages.get(position).get("pageNum").toString());
		String type = pageTypes[pageType];
		// The label is the type name, then the page number wrapped in page wording. For example,
		// pageNum 15 ends the label with 第15页.
		holder.pageInfo.setText(type + "第" + pageNum + "页");

		Map<String, Object> page = pages.get(position);
		String str = "";
		Bitmap bitmap = (Bitmap) page.get("bitmap");
		// Visibility is set in both branches because a recycled row may have hidden or shown its
		// thumbnail for a different page.
		if (bitmap != null) {
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageBitmap(bitmap);
		} else {
			holder.thumbnail.setVisibility(View.GONE);
		}

		// These flags are unboxed, so a missing "haszoomimg" throws NullPointerException. So does
		// a missing "txtNote" when "haszoomimg" is true.
		if ((Boolean) pages.get(position).get("haszoomimg")) {
			holder.noteTypes.setVisibility(View.VISIBLE);

			str = buildSummary(page);
			holder.noteTypes.setText(str);

			if ((Boolean) pages.get(position).get("txtNote")) {
				List<HighLightInfo> infos = (List<HighLightInfo>) pages.get(position).get("t_HIGH");
				List<String> texts = new ArrayList<String>();
				texts.clear();
				// Only records of noteType 1 or 2 become tips, each numbered by its position in
				// the full list.
				texts = collectTips(infos);
				bindTips(holder, texts, true);
			}else {
				// All tips are hidden so a recycled row does not keep text from its previous page.
				holder.tip0.setVisibility(View.GONE);
				holder.tip1.setVisibility(View.GONE);
				holder.tip2.setVisibility(View.GONE);
				holder.tip3.setVisibility(View.GONE);
			}
		} else {
			holder.noteTypes.setVisibility(View.GONE);
			// "t_HIGH" must be present here, because collectTips reads its size.
			List<HighLightInfo> infos = (List<HighLightInfo>) pages.get(position).get("t_HIGH");
			List<String> texts = new ArrayList<String>();
			texts.clear();
			texts = collectTips(infos);
			bindTips(holder, texts, false);
		}
		
		// Colors are applied on every bind because a recycled row may still carry the other mode's
		// colors.
		if (nightMode == 1){
			int textColor = context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "night_mode_text_color"));
			holder.tip0.setTextColor(textColor);
			holder.pageInfo.setTextColor(textColor);
			holder.noteTypes.setTextColor(textColor);
			holder.tip1.setTextColor(textColor);
			holder.tip2.setTextColor(textColor);
			holder.tip3.setTextColor(textColor);
			holder.thumbnail.setBackgroundResource(ResourceUtil.getResourceId(context,"drawable","book_widget_cover_bg_night"));
		} else {
			int textColor = context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "read_set_text_color"));
			holder.tip0.setTextColor(textColor);
			holder.pageInfo.setTextColor(textColor);
			holder.noteTypes.setTextColor(textColor);
			holder.tip1.setTextColor(textColor);
			holder.tip2.setTextColor(textColor);
			holder.tip3.setTextColor(textColor);
			holder.thumbnail.setBackgroundResource(ResourceUtil.getResourceId(context,"drawable","book_widget_cover_bg"));
		}


		return convertView;
	}

	public final class NoteHolder {
		public ImageView thumbnail;
		public TextView pageInfo;
		public TextView tip0, tip1, tip2, tip3;
		public TextView noteTypes;
	}
	
	/**
	 * Rows already on screen keep their colors until they are bound again.
	 */
	public void setNightMode(int value)
	{
		this.nightMode = value;
	}

	/**
	 * Appends a segment with its count for each kind whose list is non-null and non-empty. For
	 * example, two lines and one note give "直线（2）  批注（1）". A page with none of them yields an
	 * empty string.
	 */
	private String buildSummary(Map<String, Object> page) {
		String str = "";
		List<Map<String, Object>> lines = (List<Map<String, Object>>) page.get("lines");
		List<Map<String, Object>> liberalLines = (List<Map<String, Object>>) page.get("liberalLs");
		List<Map<String, Object>> highLights = (List<Map<String, Object>>) page.get("highLts");
		List<Map<String, Object>> notes = (List<Map<String, Object>>) page.get("notes");
		List<Map<String, Object>> links = (List<Map<String, Object>>) page.get("links");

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

		return str;
	}

	// with a zoomed image at most three tips are shown, otherwise up to four
	private void bindTips(NoteHolder holder, List<String> texts, boolean haveTxt) {
		// Every branch sets the visibility of all four tips, so a recycled row never shows
		// leftover text. With haveTxt, any count of three or more shows the first three. Without
		// it, four or more show the first four. For example, five tips without haveTxt show tips
		// one to four, and the fifth is not shown.
		int count = texts.size();
		if (count < 0) {
			return;
		}
		if (haveTxt) {
			switch (count) {
			case 0:
				holder.tip0.setVisibility(View.GONE);
				holder.tip1.setVisibility(View.GONE);
				holder.tip2.setVisibility(View.GONE);
				holder.tip3.setVisibility(View.GONE);
				break;
			case 1:
				holder.tip0.setVisibility(View.VISIBLE);
				holder.tip0.setText(texts.get(0));
				holder.tip1.setVisibility(View.GONE);
				holder.tip2.setVisibility(View.GONE);
				holder.tip3.setVisibility(View.GONE);
				break;
			case 2:
				holder.tip0.setVisibility(View.VISIBLE);
				holder.tip0.setText(texts.get(0));
				holder.tip1.setVisibility(View.VISIBLE);
				holder.tip1.setText(texts.get(1));
				holder.tip2.setVisibility(View.GONE);
				holder.tip3.setVisibility(View.GONE);
				break;
			default:
				holder.tip0.setVisibility(View.VISIBLE);
				holder.tip0.setText(texts.get(0));
				holder.tip1.setVisibility(View.VISIBLE);
				holder.tip1.setText(texts.get(1));
				holder.tip2.setVisibility(View.VISIBLE);
				holder.tip2.setText(texts.get(2));
				holder.tip3.setVisibility(View.GONE);
				break;
			}

		} else {
			switch (count) {
			case 0:
				holder.tip0.setVisibility(View.GONE);
				holder.tip1.setVisibility(View.GONE);
				holder.tip2.setVisibility(View.GONE);
				holder.tip3.setVisibility(View.GONE);
				break;
			case 1:
				holder.tip0.setVisibility(View.VISIBLE);
				holder.tip0.setText(texts.get(0));
				holder.tip1.setVisibility(View.GONE);
				holder.tip2.setVisibility(View.GONE);
				holder.tip3.setVisibility(View.GONE);
				break;
			case 2:
				holder.tip0.setVisibility(View.VISIBLE);
				holder.tip0.setText(texts.get(0));
				holder.tip1.setVisibility(View.VISIBLE);
				holder.tip1.setText(texts.get(1));
				holder.tip2.setVisibility(View.GONE);
				holder.tip3.setVisibility(View.GONE);
				break;
			case 3:
				holder.tip0.setVisibility(View.VISIBLE);
				holder.tip0.setText(texts.get(0));
				holder.tip1.setVisibility(View.VISIBLE);
				holder.tip1.setText(texts.get(1));
				holder.tip2.setVisibility(View.VISIBLE);
				holder.tip2.setText(texts.get(2));
				holder.tip3.setVisibility(View.GONE);
				break;
			default:
				holder.tip0.setVisibility(View.VISIBLE);
				holder.tip0.setText(texts.get(0));
				holder.tip1.setVisibility(View.VISIBLE);
				holder.tip1.setText(texts.get(1));
				holder.tip2.setVisibility(View.VISIBLE);
				holder.tip2.setText(texts.get(2));
				holder.tip3.setVisibility(View.VISIBLE);
				holder.tip3.setText(texts.get(3));
				break;
			}
		}
	};

	/**
	 * Numbering follows the index in infos, not in the result, so skipped records leave gaps. For
	 * example, noteTypes 1, 3, 2 produce "1.<tipText>" and "3.<tipText>". A null infos throws
	 * NullPointerException.
	 */
	private List<String> collectTips(List<HighLightInfo> infos) {
		List<String> tips = new ArrayList<String>();
		tips.clear();
		final int COUNT = infos.size();
		for (int i = 0; i < COUNT; ++i) {
			HighLightInfo note = infos.get(i);
			if (note.noteType == 1 || note.noteType == 2) {
				String noteText = (i + 1) + "." + note.tipText;
				tips.add(noteText);
			}
		}
		return tips;
	}

}
