/*
 * Hosts a TopicBodyFragment built from the "args" bundle extra and, on Back, turns the fragment's
 * state into this activity's result before finishing.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

public class TopicBodyActivity extends SwipeBackActivity {

    private TopicBodyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("args");
        fragment = TopicBodyFragment.newInstance(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment can refuse Back through canGoBack, and then the press is ignored.
        if (fragment != null && !fragment.canGoBack()) {
            return;
        }
        // With no fragment the default Back runs. Otherwise move, copy and delete results are
        // checked in that order and only the first one present is returned, always with RESULT_OK.
        if(fragment == null){
            super.onBackPressed();
        }else{
            //-------编辑权限移动帖子------------
            if (fragment.hasMoveResult()) {
                setResult(RESULT_OK, fragment.buildMoveResult());
            } else if (fragment.hasCopyResult()) {
                setResult(RESULT_OK, fragment.buildCopyResult());
            } else  if (fragment.hasDeleteResult()) {
                //编辑权限删除帖子
                setResult(RESULT_OK, fragment.buildDeleteResult());
            } else {
                // Fallback result: the topic and its flags go back in a bundle under "args", the
                // same extra name this activity reads on start.
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", fragment.getTopic());
                bundle.putBoolean("isDeleted", fragment.isDeleted());
                bundle.putBoolean("isUpdate", fragment.isUpdated());
                bundle.putBoolean("isStrik", fragment.isStriked());
                bundle.putParcelableArrayList("moveList", fragment.getMoveList());
                bundle.putBoolean("isFulash", fragment.isFlash());
                bundle.putParcelableArrayList("folderList", fragment.getFolderList());
                Intent data = new Intent();
                data.putExtra("args", bundle);
                setResult(RESULT_OK, data);
            }
        }
        // finish is called in every branch past the canGoBack check, including after the default
        // Back for a null fragment.
        finish();
    }
}
