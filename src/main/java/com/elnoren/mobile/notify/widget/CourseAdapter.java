/*
 * Turns a list of Course objects into rows that show each course's name, teacherfactor text, cover
 * image, total student count and a self tag. getView derives the count and the tag from the
 * course's class list and rewrites the image URL to a smaller size. It caches view lookups in a
 * CourseHolder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.notify.ui.SelCourseFragment;

import java.util.List;
import java.util.regex.Pattern;

public class CourseAdapter extends BaseAdapter {

    private List<Course> courses;

    private OnCourseClickListener listener;

    public interface OnCourseClickListener {
        void onCourseClick(Course course);
    }

    /**
     * Returns the Course itself, which is what SelCourseFragment casts the clicked item to.
     */
    public Object getItem( int  position )
        {
        return getCourse ( position ) ;
        }    
    public CourseAdapter(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Course getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        CourseHolder courseHolder;
        // A new row is inflated only when the list has none to recycle; otherwise the holder saved
        // in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, null);
            courseHolder = new CourseHolder(convertView);
            convertView.setTag(courseHolder);
        } else {
            courseHolder = (CourseHolder) convertView.getTag();
        }

        Course course = getCourse(position);
        // The row shows the student count summed over all classes, and the self tag if any
        // class has state 1; both are always set so a recycled row never keeps old values.
        int studentCount = 0;
        boolean hasSelf = false;
        for (Clazz clazz : course.clazzList) {
            studentCount += clazz.studentcount;
            if (clazz.state == 1) {
                hasSelf = true;
            }
        }
        courseHolder.countView.setText(studentCount + "");
        courseHolder.selfTagView.setVisibility(hasSelf ? View.VISIBLE : View.GONE);
        courseHolder.nameView.setText(course.name);
        courseHolder.introView.setText(course.teacherfactor);

        // A URL containing origin has that word replaced by 100_100cQ50. One containing star3 has
        // its first size token, such as 240_130c, replaced by 100_100c. Any other URL is used as
        // given.
        String imageurl = course.imageurl;
        if (course.imageurl.contains("origin")) {
            imageurl = course.imageurl.replace("origin", "100_100cQ50");
        } else if (course.imageurl.contains("star3")) {
            // The pattern needs at least two digits on each side of the underscore, so 240_130cQ50
            // matches whole and becomes 100_100c, while 9_9 is left alone.
            imageurl = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(course.imageurl)
                    .replaceFirst("100_100c");
        }
        courseHolder.avatar.setImage(imageurl);

        return convertView;
    }

    /**
     * Caches the views of one row; getView fills only the count, self tag, name, introduction and
     * avatar views.
     */
    public static class CourseHolder {
        public View itemView;
        public ImageView nextIcon;
        public TextView countView;
        public CheckBox checkBox;
        public GroupAvatar avatar;
        public TextView nameView;
        public TextView introView;
        public TextView checkAreaView;
        public TextView selfTagView;

        public CourseHolder(View itemView) {
            this.itemView = itemView;
            nextIcon = (ImageView) itemView.findViewById(R.id.icon_next);
            countView = (TextView) itemView.findViewById(R.id.tv_num_count);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
            avatar = (GroupAvatar) itemView.findViewById(R.id.ivIcon);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            introView = (TextView) itemView.findViewById(R.id.tvIntroduction);
            checkAreaView = (TextView) itemView.findViewById(R.id.vCheckArea);
            selfTagView = (TextView) itemView.findViewById(R.id.tvTagSelf);
        }
    }

    /**
     * Takes the fragment type rather than the interface, so only a SelCourseFragment can be
     * registered.
     */
    public void setListener(SelCourseFragment listener) {
        this.listener = listener;
    }
}
