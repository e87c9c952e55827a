/*
 * A LinearLayout that keeps at most one TabButton child selected. An optional listener can refuse
 * a selection and is told of deselections. Every change goes through selectTab, which unselects
 * the previous tab, reports it to onDeselected and marks the new one. requestSelectTab puts the
 * shouldSelect check in front of that step. selectItem finds buttons by item id, and
 * onFinishInflate applies defaultSelected after inflation. Each loop throws IllegalStateException
 * on any child that is not a TabButton.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 实现Tab切换。它的子View必须是TabButton。
 */
public class TabHost extends LinearLayout{
	
	private TabButton selectedTab;
	/**
	 * When null, every request is accepted and no deselection is reported.
	 */
	OnTabSelectListener listener;
	
	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TabHost(Context context) {
		super(context);
	}
	
	public interface OnTabSelectListener
	{
		boolean shouldSelect(int itemId);
		void onDeselected(int itemId);
	}
	
	/**
	 * A request for the already selected tab returns at once, so neither callback fires. The value
	 * i is handed to shouldSelect as an item id, and selectItem passes itemId here.
	 */
	void requestSelectTab(int i, TabButton btn)
	{
		if( selectedTab == btn ) return;
		
		if( listener != null )
		{			
			if( listener.shouldSelect(i) )
			{
				selectTab(btn);
			}
		}else
			selectTab(btn);
	}
	
	/**
	 * 根据物料项Id选中TabButton
	 * @param useListener 是否通知OnTabSelectListener
	 */
	public void selectItem(int itemId, boolean useListener)
	{
		// The loop does not stop at a match, so a non-TabButton anywhere still throws. If several
		// buttons share itemId, each one is selected in turn and the last accepted one stays
		// selected.
		for( int i = 0, count = getChildCount(); i < count; i ++ )
		{
			View view = getChildAt(i);
			if( view instanceof TabButton )
			{
				TabButton btn = (TabButton)view;
				if( btn.getItemId() == itemId )
				{
					if( useListener )
					{
						requestSelectTab(itemId, btn);
					}else
					{
						selectTab(btn);
					}
				}
			}else
			{
				throw new IllegalStateException("TabHost can't contain the other views except TabButton.");
			}
		}		
	}
	
	/**
	 * This step skips shouldSelect. When btn is already selected, it is unselected, reported to
	 * onDeselected and then selected again.
	 */
	private void selectTab(TabButton btn)
	{
		if( selectedTab != null )
		{
			selectedTab.setSelected(false);
			
			if( listener != null )
			{
				listener.onDeselected(selectedTab.getItemId());
			}
		}
		
		this.selectedTab = btn;
		this.selectedTab.setSelected( true );
	}
	
	public void setOnSelectedListener(OnTabSelectListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		int count = getChildCount();
		for( int i = 0; i < count; i ++ )
		{
			View view = getChildAt(i);
			if( view instanceof TabButton )
			{
				TabButton btn = (TabButton)view;
				// If several children have defaultSelected set, the last one ends up selected.
				if( btn.defaultSelected )
				{
					selectTab(btn);
				}
			}else
			{
				throw new IllegalStateException("TabHost can't contain the other views except TabButton.");
			}
		}
	}

	/**
	 * 清除选择状态
	 */
	public void clearSelection()
	{
		// The listener is not told of this deselection.
		if( selectedTab != null ) selectedTab.setSelected(false );
		selectedTab = null;
	}
	
	/**
	 * 获取被选中的View
	 */
	public View getSelected()
	{
		return selectedTab;
	}
	
	/**
	 * 获取被选中View的Id
	 */
	public int getSelectedItemId()
	{
		// -1 means nothing is selected.
		return selectedTab == null ? -1 : selectedTab.getItemId();
	}
}
