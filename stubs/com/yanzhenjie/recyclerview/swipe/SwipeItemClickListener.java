// Stand-in for SwipeRecyclerView (yanzhenjie): com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
