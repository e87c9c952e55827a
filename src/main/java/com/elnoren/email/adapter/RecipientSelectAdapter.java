/*
 * Presents recipients for multi-selection in two consecutive blocks: recent recipients first, then
 * the remaining contacts. Positions below recentRecipients.size() address the recent block, and
 * the rest are offset by that size. updateRecipients copies both inputs and moves any contact
 * whose email matches a recent one, ignoring case, into that recent slot, so each matched contact
 * appears once. toggleSelect flips each Recipient's select flag and mirrors the change in
 * selectedRecipients. getSections builds the lookup tables that getSectionForPosition and
 * getPositionForSection read, so it must run before either of them.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.view.recipients.RecipientBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件联系人列表适配器
 *
 */
public class RecipientSelectAdapter extends RecipientBaseAdapter implements SectionIndexer {
	/**
	 * Recipients in the order they were selected, handed out by reference through
	 * getSelectedRecipients.
	 */
	private List<Recipient> selectedRecipients = new ArrayList<Recipient>();
	private List<Recipient> recipients = new ArrayList<Recipient>();
	private ArrayList<Recipient> recentRecipients = new ArrayList<>();
	private RecipientViewHolder viewHolder;
	private Context context;
	/**
	 * Filled by getSections: section index to first position, and position to section index.
	 */
	private SparseIntArray positionForSection;
	private SparseIntArray sectionForPosition;
	private ArrayList<String> sectionTitles;

	public List<Recipient> getSelectedRecipients() {
		return selectedRecipients;
	}

	public RecipientSelectAdapter(Context context) {
		this.context = context;
	}

	public void updateRecipients(List<Recipient> recipients, List<Recipient> recentRecipients) {
		// The inputs are copied into the adapter's own lists, so merging and removing here leaves
		// the caller's lists untouched.
		this.recipients.clear();
		this.recentRecipients.clear();
		if (!CollectionUtils.isEmpty(recipients)) {
			this.recipients.addAll(recipients);
		}
		if (!CollectionUtils.isEmpty(recentRecipients)) {
			this.recentRecipients.addAll(recentRecipients);
		}
		if (!CollectionUtils.isEmpty(this.recipients) && !CollectionUtils.isEmpty(this.recentRecipients)) {
			for (int i = 0; i < this.recentRecipients.size(); i++) {
				for (int j = 0; j < this.recipients.size(); j++) {
					// The recent entry is replaced by the contact object, so that entry keeps the
					// contact's own select flag. Breaking right after remove(j) keeps the inner
					// index valid. For example, recent [a] and contacts [a, b] become recent [a
					// from contacts] and contacts [b].
					if (this.recentRecipients.get(i).getEmail().equalsIgnoreCase(this.recipients.get(j).getEmail())) {
						this.recentRecipients.set(i, this.recipients.get(j));
						this.recipients.remove(j);
						break;
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (recipients.size() + recentRecipients.size() == 0) ? 0 : (recipients.size() + recentRecipients.size());
	}

	@Override
	public Object getItem(int position) {

		// Uses the same position split as getView; with no recent block, positions map straight
		// into recipients.
		if(CollectionUtils.isEmpty(recentRecipients)){
			return recipients.get(position);
		}else if (position <= recentRecipients.size() - 1) {
			return recentRecipients.get(position);
		} else {
			return recipients.get(position - recentRecipients.size());
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new RecipientViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recipient_select, null);
			viewHolder.selectView = (ImageView) convertView.findViewById(R.id.recipient_select);
			viewHolder.emailView = (TextView) convertView.findViewById(R.id.receiver_email);
			viewHolder.sortTitleView = (TextView) convertView.findViewById(R.id.sortTitleTv);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.receiver_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RecipientViewHolder) convertView.getTag();
		}

		// The "recent" header appears only on row 0, and only when the recent block is non-empty.
		if (position == 0 && !CollectionUtils.isEmpty(recentRecipients)) {
			viewHolder.sortTitleView.setVisibility(View.VISIBLE);
			viewHolder.sortTitleView.setText(ResourceUtils.getString5(context, R.string.email_recent_recipient));
		} else {
			viewHolder.sortTitleView.setVisibility(View.GONE);
		}

		if (position <= recentRecipients.size() - 1) {
			Recipient recentRecipient = recentRecipients.get(position);
			viewHolder.nameView.setText(recentRecipient.getName());
			viewHolder.emailView.setText(recentRecipient.getEmail());
			if (recentRecipient.isSelect()) { // 判断是否被选择
				viewHolder.selectView.setSelected(true);;
			} else {
				viewHolder.selectView.setSelected(false);;
			}
		} else {
			Recipient recipient = recipients.get(position - recentRecipients.size());
			viewHolder.nameView.setText(recipient.getName());
			viewHolder.emailView.setText(recipient.getEmail());

			if (recipient.isSelect()) { // 判断是否被选择
				viewHolder.selectView.setSelected(true);;
			} else {
				viewHolder.selectView.setSelected(false);;
			}
			String fullPY = recipient.getFullpinyin();
			// The first contact row shows its pinyin header when that value is non-empty. Later
			// contact rows show the header only when their pinyin differs from the previous row's.
			// For example, values A, A, B show headers on the first and third contacts.
			if (position == recentRecipients.size()) {
				if (TextUtils.isEmpty(fullPY)) {
					viewHolder.sortTitleView.setVisibility(View.GONE);
				} else {
					viewHolder.sortTitleView.setVisibility(View.VISIBLE);
					viewHolder.sortTitleView.setText(fullPY);
				}
			} else if (fullPY != null && !fullPY.equals(((Recipient)getItem(position - 1)).getFullpinyin())) {
				if (TextUtils.isEmpty(fullPY)){
					viewHolder.sortTitleView.setVisibility(View.GONE);
				} else {
					viewHolder.sortTitleView.setVisibility(View.VISIBLE);
					viewHolder.sortTitleView.setText(fullPY);
				}
			} else {
				viewHolder.sortTitleView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class RecipientViewHolder {
		private ImageView selectView;
		private TextView nameView;
		private TextView emailView;
		private TextView sortTitleView;
	}

	/**
	 * 选择或取消选择联系人
	 */
	public void toggleSelect(int position) {
		// Flips the select flag on the recipient at this position and adds it to, or removes it
		// from, selectedRecipients to match. The whole list then refreshes.
		if (position <= recentRecipients.size() - 1) {
			if (recentRecipients.get(position).isSelect()) { // 判断是否被选择
				recentRecipients.get(position).setSelect(false);
				selectedRecipients.remove(recentRecipients.get(position));
			} else {
				recentRecipients.get(position).setSelect(true);
				selectedRecipients.add(recentRecipients.get(position));
			}
		} else {
			if (recipients.get(position - recentRecipients.size()).isSelect()) { // 判断是否被选择
				recipients.get(position - recentRecipients.size()).setSelect(false);
				selectedRecipients.remove(recipients.get(position - recentRecipients.size()));
			} else {
				recipients.get(position - recentRecipients.size()).setSelect(true);
				selectedRecipients.add(recipients.get(position - recentRecipients.size()));
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getSectionForPosition(int position) {

		// Reads the table built by getSections; SparseIntArray.get returns 0 for a missing key.
		return sectionForPosition.get(position);
	}

	@Override
	public Object[] getSections() {

		// Walks every row in order and starts a new section whenever fullpinyin differs from the
		// latest title. Pinyin values A, A, B give sections [A, B], sectionForPosition {0:0, 1:0,
		// 2:1} and positionForSection {1:2}. Section 0 is never put, but the default of 0 is the
		// first row anyway. When the latest title is null, no new section is started after it.
		positionForSection = new SparseIntArray();
		sectionForPosition = new SparseIntArray();
		int count = getCount();
		sectionTitles = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String fullPY = ((Recipient)getItem(i)).getFullpinyin();
			int size = sectionTitles.size()-1;
			if(size == -1){
				sectionTitles.add(fullPY);
				sectionForPosition.put(i, ++size);
			}
			else {
				if(sectionTitles.get(size) != null && !sectionTitles.get(size).equals(fullPY)){
					sectionTitles.add(fullPY);
					positionForSection.put(++size, i);
				}
				sectionForPosition.put(i, size);
			}
		}

		return sectionTitles.toArray(new String[sectionTitles.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {

		return positionForSection.get(sectionIndex);
	}
}
