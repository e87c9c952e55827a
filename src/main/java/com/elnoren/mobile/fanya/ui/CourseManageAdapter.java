/*
 * Builds the rows of a course management list from CourseManageItem objects. getItemViewType maps
 * each item's int type code to an ItemType whose ordinal serves as the RecyclerView view type, and
 * onCreateViewHolder inflates one layout and holder per view type. onBindViewHolder then
 * dispatches on the same type codes to a bind method that casts the holder. The Course given
 * through setCourse feeds most rows and getItemViewType, so it has to be set before teacher rows
 * are laid out. Add buttons and the switch report to the OnCourseManageListener set through
 * setListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

class CourseManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up after the
     * usual RecyclerView notify calls.
     */
    private List<CourseManageItem> items;
    private Context context;
    private UserInfo user;
    private Course course;
    private OnCourseManageListener listener;

    public CourseManageAdapter(List<CourseManageItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.user = LoginSession.getInstance(context).getUser();
    }

    /**
     * Type codes not listed here fall through to the delete row. For a 0x4605 item whose teacher
     * personId equals course.createrid, the result is ITEM_TYPE_COURSE_CREATOR, ordinal 5; for any
     * other teacher it is ITEM_TYPE_COURSE_TEACHER, ordinal 4. Reads course.createrid for those
     * items, so course must be set first.
     */
    @Override
    public int getItemViewType(int position) {
        CourseManageItem item = items.get(position);
        if (item.getType() == 0x4600) {
            return ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal();
        } else if (item.getType() == 0x4601) {
            return ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal();
        } else if (item.getType() == 0x4602) {
            return ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal();
        } else if (item.getType() == 0x4603) {
            return ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal();
        } else if (item.getType() == 0x4605) {
            if (StringUtils3.isEqual(course.createrid, item.getCourseTeacher().getPersonId())) {
                return ItemType.ITEM_TYPE_COURSE_CREATOR.ordinal();
            }
            return ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal();
        } else if (item.getType() == 0x4606) {
            return ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal();
        }
        return ItemType.ITEM_TYPE_COURSE_DELETE.ordinal();
    }

    /**
     * Each view type has to get a holder of the class that onBindViewHolder later casts to. The
     * two team types share TeamHolder, and the teacher and creator types share TeacherHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_detail, parent, false);
            return new DetailHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_introduction, parent, false);
            return new IntroductionHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal()
                || viewType == ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_teacher_team, parent, false);
            return new TeamHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()
                || viewType == ItemType.ITEM_TYPE_COURSE_CREATOR.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_teacher, parent, false);
            return new TeacherHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_serial_number, parent, false);
            return new SwitchHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.course_delete, parent, false);
        return new DeleteHolder(view);
    }

    /**
     * Dispatches on item.getType(), not on holder.getItemViewType(), so a new type code has to be
     * added here, in getItemViewType and in onCreateViewHolder in step, or the cast fails. Delete
     * rows match no branch and keep their layout as inflated, with no listener attached.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CourseManageItem item = items.get(position);
        if (item.getType() == 0x4600) {
            bindDetailHolder(item, (DetailHolder) holder);
        } else if (item.getType() == 0x4601) {
            bindIntroductionHolder(item, (IntroductionHolder) holder);
        } else if (item.getType() == 0x4602) {
            bindTeacherTeamHolder(item, (TeamHolder) holder);
        } else if (item.getType() == 0x4603) {
            bindAssistantTeamHolder(item, (TeamHolder) holder);
        } else if (item.getType() == 0x4605) {
            bindTeacherHolder(item, (TeacherHolder) holder);
        } else if (item.getType() == 0x4606) {
            bindSwitchHolder(item, (SwitchHolder) holder);
        }
    }

    /**
     * Reads course.bulletformat, so course must be set. An empty value or "Number" checks the
     * switch, and "Dot" unchecks it. Any other value leaves whatever state the recycled view
     * already had.
     */
    private void bindSwitchHolder(CourseManageItem item, SwitchHolder holder) {
        // Clearing the old listener first stops the setChecked calls below from reporting a change
        // the user never made.
        holder.switchButton.setOnCheckedChangeListener(null);
        if (StringUtils3.isEmpty(course.bulletformat) || StringUtils3.isEqual("Number", course.bulletformat)) {
            holder.switchButton.setChecked(true);
        } else if (StringUtils3.isEqual("Dot", course.bulletformat)) {
            holder.switchButton.setChecked(false);
        }

        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onSwitchChanged(isChecked);
                }
            }
        });
    }

    private class SwitchHolder extends RecyclerView.ViewHolder {
        View rootView;
        SwitchButton switchButton;

        public SwitchHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            switchButton = itemView.findViewById(R.id.switch_button);
        }
    }

    /**
     * Used for both teacher and creator rows, and the role text is hidden in each of them.
     */
    private void bindTeacherHolder(CourseManageItem item, TeacherHolder holder) {
        holder.nameView.setText(item.getCourseTeacher().getPersonName());
        holder.roleView.setVisibility(View.GONE);
    }

    private class TeacherHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView roleView;

        public TeacherHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
        }
    }

    private class DeleteHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView deleteView;

        public DeleteHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            deleteView = itemView.findViewById(R.id.tv_delete);
        }

    }

    /**
     * Reuses the teacher-team layout with assistant texts. A tap on the add text passes this row's
     * item to onItemClick, so the listener tells the two team rows apart by the item.
     */
    private void bindAssistantTeamHolder(final CourseManageItem item, TeamHolder holder) {
        holder.addTeacherView.setText(context.getString(R.string.course_add_assistant));
        holder.teacherTeamView.setText(context.getString(R.string.course_assistant_team));
        if (item.isEmpty()) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        holder.addTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Same layout as the assistant row, but with the divider hidden. A tap on the add text hands
     * this row's item to the listener.
     */
    private void bindTeacherTeamHolder(final CourseManageItem item, TeamHolder holder) {
        holder.addTeacherView.setText(context.getString(R.string.course_add_teacher));
        holder.teacherTeamView.setText(context.getString(R.string.course_teacher_team));
        holder.dividerView.setVisibility(View.GONE);
        holder.addTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    private class TeamHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView teacherTeamView;
        TextView addTeacherView;
        View dividerView;

        public TeamHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            addTeacherView = itemView.findViewById(R.id.tv_add_teacher);
            teacherTeamView = itemView.findViewById(R.id.tv_teacher_team);
            dividerView = itemView.findViewById(R.id.divider_view1);
        }

    }

    /**
     * Visibility is set before the course check, so the empty or filled state shows even while no
     * course is set. The content text is filled only once a course exists.
     */
    private void bindIntroductionHolder(CourseManageItem item, IntroductionHolder holder) {
        if (item.isEmpty()) {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.noEmptyView.setVisibility(View.GONE);
        } else {
            holder.noEmptyView.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        if (course == null)
            return;

        holder.contentView.setText(course.infocontent);
    }

    private class IntroductionHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView emptyView;
        TextView noEmptyView;
        TextView contentView;

        public IntroductionHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            emptyView = itemView.findViewById(R.id.tv_introduction_empty);
            noEmptyView = itemView.findViewById(R.id.tv_introduction_no_empty);
            contentView = itemView.findViewById(R.id.tv_introduction_content);
        }

    }

    private class DetailHolder extends RecyclerView.ViewHolder {

        View rootView;
        CircleImageView logoView;
        private TextView nameView;

        public DetailHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.tv_name);
        }

    }

    /**
     * Leaves the row as inflated until a course is set. The logo URL comes from
     * ActivityUtils.getImageUrl on course.imageurl with the arguments 100, 100 and 1.
     */
    private void bindDetailHolder(CourseManageItem item, DetailHolder holder) {
        if (course == null)
            return;

        holder.nameView.setText(course.name);

        String cover = ActivityUtils.getImageUrl(course.imageurl, 100, 100, 1);
        ActivityUtils.loadImage(context, cover, holder.logoView, R.drawable.ic_default_image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets the caller map a position back to its item, using the same list the adapter shows.
     */
    public CourseManageItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Stores the course without rebinding. Rows already on screen change only after the caller
     * notifies the adapter.
     */
    public void setCourse(Course course) {
        this.course = course;
    }
    
    public void setListener(OnCourseManageListener listener) {
        this.listener = listener;
    }
    
    /**
     * onItemClick fires from the add text of either team row. onSwitchChanged gets the switch's
     * new checked state, but only from user changes, because binding detaches the listener while
     * it sets the state.
     */
    public interface OnCourseManageListener {
        void onItemClick(CourseManageItem item);
        void onSwitchChanged(boolean isChecked);
    }

    /**
     * Only the ordinals are used, as view-type ints. Reordering the constants renumbers the view
     * types in getItemViewType and onCreateViewHolder alike.
     */
    enum ItemType {
        ITEM_TYPE_COURSE_DETAIL,
        ITEM_TYPE_COURSE_INTRODUCTION,
        ITEM_TYPE_COURSE_TEAM_TEACHER,
        ITEM_TYPE_COURSE_TEAM_ASSISTANT,
        ITEM_TYPE_COURSE_TEACHER,
        ITEM_TYPE_COURSE_CREATOR,
        ITEM_TYPE_COURSE_DELETE,
        ITEM_TYPE_COURSE_SERIAL_NUMBER
    }

}
