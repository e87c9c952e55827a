/*
 * Builds the rows of an ArrayAdapter list of Resource items, each shown as a folder or an app
 * according to what ResourceConverter.parseContent yields. getView reuses a row's ItemViewHolder
 * through the view tag and hides the optional text views. It then fills the row through bindFolder
 * or bindApp, and finally through bindActions, which wires the delete, edit, move and pin buttons
 * to the ActionListener. The listener and showFolderPath are fields read at bind or click time, so
 * setting them affects rows bound or clicked afterwards. measureOptions shifts each row so its
 * action buttons start off screen.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ResSubjectAdapter extends ArrayAdapter<Resource> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_EDIT = 1;

    private LayoutInflater inflater;
    private Context context;
    /**
     * May stay null; each button's click handler reads it when clicked, so a listener set after
     * binding still receives clicks.
     */
    private ActionListener listener;
    /**
     * When true, app rows show their parent folder's name in place of the right arrow.
     */
    private boolean showFolderPath;
    private int showMode;

    public ResSubjectAdapter(Context context, List<Resource> objects) {
        super(context, R.layout.item_res_suject, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row is inflated and its child views are looked up once; the holder stored as the
        // tag lets a recycled row skip every findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_res_suject, parent, false);
            holder = new ItemViewHolder();
            holder.container = convertView.findViewById(R.id.itemContainer);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_selector);
            holder.iconView = (RoundedImageView)convertView.findViewById(R.id.ga_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tagView = (TextView)convertView.findViewById(R.id.tv_tag);
            holder.contentView = (TextView)convertView.findViewById(R.id.tv_content);
            holder.folderView = (TextView)convertView.findViewById(R.id.tv_folder);
            holder.arrowView = (TextView)convertView.findViewById(R.id.tvRightArrow);
            holder.optionsView = convertView.findViewById(R.id.options);
            holder.pinView = (TextView)convertView.findViewById(R.id.tv_option);
            holder.editView = (TextView)convertView.findViewById(R.id.tv_option1);
            holder.moveView = (TextView)convertView.findViewById(R.id.tv_option2);
            holder.deleteView = (TextView)convertView.findViewById(R.id.tv_option3);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }

        final Resource res = getItem(position);
        // The optional text views are hidden first because a recycled row may still show views
        // from its earlier item; the bind methods switch on only what applies to this item.
        holder.titleView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.folderView.setVisibility(View.GONE);
        holder.tagView.setVisibility(View.GONE);
        holder.arrowView.setVisibility(View.GONE);
        // An item that parses to neither FolderInfo nor AppInfo gets no title or text shown here,
        // but its action buttons are still bound.
        Object obj = ResourceConverter.parseContent(res);
        if (obj instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) obj;
            bindFolder(holder, res, folderInfo);
        } else if (obj instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) obj;
            bindApp(holder, res, appInfo);
        }
        bindActions(holder, res);

        return convertView;
    }

    /**
     * Shows the folder icon, the name and the right arrow, plus the stick tag when topsign is 1.
     */
    private void bindFolder(ItemViewHolder holder, final Resource res, FolderInfo folderInfo) {
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.iconView.setImageResource(R.drawable.ic_folder_private);
        // A folder whose cfid is -1 is drawn with no icon; visibility is set both ways because the
        // row may be recycled.
        if(folderInfo.getCfid() == -1) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(folderInfo.getFolderName());
        holder.titleView.setVisibility(View.VISIBLE);
        int topsign = res.getTopsign();
        if (topsign == 1) {
            holder.tagView.setText(R.string.common_stick);
            holder.tagView.setVisibility(View.VISIBLE);
        }
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    private void bindApp(ItemViewHolder holder, final Resource res, AppInfo app) {
        // Like bindFolder, the icon is set back to VISIBLE, since an app row can reuse a view
        // whose icon a cfid -1 folder hid.
        holder.iconView.setVisibility(View.VISIBLE);
        holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The logo URL is requested at 100 by 100 and loaded into the icon, with
        // ic_resource_default as the drawable argument.
        String logoUrl = ActivityUtils.getResizedImageUrl(app.getLogoUrl(), 100, 100, 1);
        ActivityUtils.loadImage(context, logoUrl, holder.iconView, R.drawable.ic_resource_default);
        holder.titleView.setText(app.getName());
        holder.titleView.setVisibility(View.VISIBLE);
        String author = app.getAuthor();
        // The author line appears only for a non-empty author; otherwise contentView stays hidden
        // from getView.
        if (!StringUtils3.isEmpty(author)) {
            holder.contentView.setText(author);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        int topsign = res.getTopsign();
        if (topsign == 1) {
            holder.tagView.setText(R.string.common_stick);
            holder.tagView.setVisibility(View.VISIBLE);
        }
        // With showFolderPath on, the parent folder's name is shown instead of the arrow, in one
        // text color when its cfid is -1 and another otherwise; with no parent, neither the folder
        // name nor the arrow shows.
        if (showFolderPath) {
            Resource parent = res.getParent();
            if (parent != null) {
                FolderInfo parentFolder = FolderHelper.toFolderInfo(parent);
                if(parentFolder.getCfid() == -1) {
                    holder.folderView.setTextColor(Color.parseColor("#FF999999"));
                } else {
                    holder.folderView.setTextColor(Color.parseColor("#FF0099FF"));
                }
                holder.folderView.setText(parentFolder.getFolderName());
                holder.folderView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every bind, so each recycled row gets fresh click handlers that capture this row's
     * Resource rather than the one it held before.
     */
    private void bindActions(ItemViewHolder holder, final Resource res) {
        holder.deleteView.setText(R.string.delete);
        holder.deleteView.setBackgroundColor(context.getResources().getColor(R.color.color_commen_del));
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onDelete(res);
                }
            }
        });
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.editView.setText(R.string.common_Edit);
        holder.editView.setBackgroundColor(context.getResources().getColor(R.color.color_commen_edit));
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onEdit(res);
                }
            }
        });
        // Edit is shown only for resources whose cataid equals this fixed id; delete, move and pin
        // are shown for every row.
        if(StringUtils3.isEqual(res.getCataid(), "100000017")) {
            holder.editView.setVisibility(View.VISIBLE);
        } else {
            holder.editView.setVisibility(View.GONE);
        }
        holder.moveView.setText(R.string.common_move);
        holder.moveView.setBackgroundColor(context.getResources().getColor(R.color.color_commen_move));
        holder.moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onMove(res);
                }
            }
        });
        // topsign 1 labels the pin button as unpin and topsign 0 as top.
        if (res.getTopsign() == 1) {
            holder.pinView.setText(R.string.topic_Unpin);
        } else if (res.getTopsign() == 0) {
            holder.pinView.setText(R.string.topic_Top);
        }
        holder.pinView.setBackgroundColor(context.getResources().getColor(R.color.color_commen_stick));
        holder.pinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onTop(res);
                }
            }
        });
        holder.pinView.setVisibility(View.VISIBLE);
        // Measuring comes last, after every button's text and visibility are set, so a hidden edit
        // button adds nothing to the width.
        measureOptions(holder);
    }

    // a negative right margin of the options' width keeps the option buttons out of view
    private void measureOptions(ItemViewHolder holder) {
        // UNSPECIFIED specs let the options view take its natural width; if it measures 240 px,
        // rightMargin becomes -240 and the container reaches that far past the right edge.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsView.measure(w, h);
        int width = holder.optionsView.getMeasuredWidth();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        lp.rightMargin = -width;
        holder.container.setLayoutParams(lp);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setShowFolderPath(boolean showFolderPath) {
        this.showFolderPath = showFolderPath;
    }

    /**
     * Caches a row's child views so each inflated row looks them up only once.
     */
    static class ItemViewHolder {
        View container;
        View optionsView;
        CheckBox checkBox;
        RoundedImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView tagView;
        TextView folderView;
        TextView arrowView;
        TextView deleteView;
        TextView moveView;
        TextView editView;
        TextView pinView;
    }

    /**
     * Receives the row's Resource when its delete, move, edit or pin button is clicked.
     */
    public interface ActionListener {
        void onDelete(Resource res);
        void onMove(Resource res);
        void onEdit(Resource res);
        void onTop(Resource res);
    }

    public enum ShowMode {
        NORMAL,
        EDIT,
        MOVE
    }
}
