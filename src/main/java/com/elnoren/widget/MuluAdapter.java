package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.document.MuluElement;

import java.util.ArrayList;

/**
 * The catalog list of the reader. mfilelist holds the rows shown: the top rows, with the children
 * of each expanded top row after it; a row with children has an expand icon that opens or closes
 * it. The row of the current page (setCurPage) is drawn in the current colour.
 */
public class MuluAdapter extends BaseAdapter {
	private final Context context;
	private final int layoutId;
	/** Every entry, top rows and children, in catalog order. */
	private final ArrayList<MuluElement> allElements;
	/** The rows shown. */
	public ArrayList<MuluElement> mfilelist;

	private boolean expandable = true;
	private int readMode;
	private int curPageType = -1;
	private int curPageNo = -1;

	private int curColor;
	private int normalColor;
	private int lineColor;
	private int pageNoColor;
	private int curPageNoColor;

	public MuluAdapter(Context context, int layoutId, ArrayList<MuluElement> topElements,
			ArrayList<MuluElement> allElements) {
		this.context = context;
		this.layoutId = layoutId;
		this.allElements = allElements;
		this.mfilelist = topElements;
		curColor = normalColor = pageNoColor = curPageNoColor = 0xff000000;
		lineColor = 0xffcccccc;
	}

	/** Colours of the current row's title, the other titles, the divider and the page numbers. */
	public void setColors(int curColor, int normalColor, int lineColor, int pageNoColor) {
		this.curColor = curColor;
		this.normalColor = normalColor;
		this.lineColor = lineColor;
		this.pageNoColor = pageNoColor;
		this.curPageNoColor = pageNoColor;
		notifyDataSetChanged();
	}

	/** Colours of the page number of the current row and of the other rows. */
	public void setPageNoColors(int curPageNoColor, int pageNoColor) {
		this.curPageNoColor = curPageNoColor;
		this.pageNoColor = pageNoColor;
		notifyDataSetChanged();
	}

	/** One colour for the page numbers of all rows. */
	public void setPageNoColor(int pageNoColor) {
		setPageNoColors(pageNoColor, pageNoColor);
	}

	/** 0 day, 1 night: picks the expand icons. */
	public void setReadMode(int readMode) {
		this.readMode = readMode;
		notifyDataSetChanged();
	}

	/** With false every entry is shown as a flat list and nothing opens or closes. */
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
		if (!expandable) {
			mfilelist = new ArrayList<MuluElement>(allElements);
		}
		notifyDataSetChanged();
	}

	public void expandAll() {
		for (MuluElement element : allElements) {
			if (element.isMhasChild()) {
				element.setExpanded(true);
			}
		}
		mfilelist = new ArrayList<MuluElement>(allElements);
		notifyDataSetChanged();
	}

	public void setCurPage(int pageType, int pageNo) {
		curPageType = pageType;
		curPageNo = pageNo;
		notifyDataSetChanged();
	}

	/**
	 * Position in mfilelist of the row the current page belongs to: the last row of the current
	 * page type that starts at or before the page; 0 when there is none.
	 */
	public int getCurMenuItem() {
		int found = 0;
		for (int i = 0; i < mfilelist.size(); i++) {
			MuluElement element = mfilelist.get(i);
			if (element.getPageType() == curPageType && element.getPageNo() <= curPageNo) {
				found = i;
			}
		}
		return found;
	}

	@Override
	public int getCount() {
		return mfilelist.size();
	}

	@Override
	public Object getItem(int position) {
		return mfilelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		final MuluElement element = mfilelist.get(position);
		TextView title = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "tv_catalog_title"));
		TextView pageNo = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "tv_catalog_page_no"));
		ImageView expand = (ImageView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "iv_catalog_expand"));
		View line = convertView.findViewById(ResourceUtil.getResourceId(context, "id", "v_catalog_line"));

		boolean current = position == getCurMenuItem() && element.getPageType() == curPageType;
		title.setText(element.getTitle());
		title.setTextColor(current ? curColor : normalColor);
		title.setPadding(element.getLevel() * 30, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
		pageNo.setText(String.valueOf(element.getPageNo()));
		pageNo.setTextColor(current ? curPageNoColor : pageNoColor);
		line.setBackgroundColor(lineColor);

		if (expandable && element.isMhasChild()) {
			expand.setVisibility(View.VISIBLE);
			String icon = element.isExpanded() ? "catalog_collapse" : "catalog_expand";
			expand.setImageResource(ResourceUtil.getResourceId(context, "drawable", readMode == 1 ? icon + "_night" : icon));
			expand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(element);
				}
			});
		} else {
			expand.setVisibility(View.INVISIBLE);
			expand.setOnClickListener(null);
		}
		return convertView;
	}

	/** Opens or closes a top row: its children are put after it, or taken out. */
	private void toggle(MuluElement element) {
		int index = mfilelist.indexOf(element);
		if (element.isExpanded()) {
			element.setExpanded(false);
			while (index + 1 < mfilelist.size() && element.getId().equals(mfilelist.get(index + 1).getParent())
					&& mfilelist.get(index + 1).isMhasParent()) {
				mfilelist.remove(index + 1);
			}
		} else {
			element.setExpanded(true);
			int insert = index + 1;
			for (MuluElement child : allElements) {
				if (child.isMhasParent() && element.getId().equals(child.getParent())) {
					mfilelist.add(insert++, child);
				}
			}
		}
		notifyDataSetChanged();
	}
}
