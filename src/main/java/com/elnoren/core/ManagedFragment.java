/*
 * Fragment base that shares one FragmentListener down a chain of fragments and drives back
 * navigation through the fragment manager's back stack. When a fragment announces a new child
 * through notifyFragmentAdded or notifyFragmentAddedWithFlag, the listener is told first and is
 * then handed to the child if the child is also a ManagedFragment. onBackAction pops the stack and
 * tells the ManagedFragments through onChildPopped, or finishes the activity when there is nothing
 * left to pop.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

public class ManagedFragment extends LegacyFragment implements View.OnTouchListener {

    protected ManagedFragment.FragmentListener fragmentListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void notifyFragmentAdded(Fragment fragment) {
        // With no listener set nothing happens at all, and the child is not given a listener
        // either.
        if (fragmentListener != null) {
            fragmentListener.onFragmentAdded(fragment);
            if (fragment instanceof ManagedFragment)
                ((ManagedFragment) fragment).setFragmentListener(fragmentListener);
        }
    }

    public void notifyFragmentAddedWithFlag(Fragment fragment, boolean isNext) {
        if (fragmentListener != null) {
            fragmentListener.onFragmentAddedWithFlag(fragment, isNext);
            if (fragment instanceof ManagedFragment)
                ((ManagedFragment) fragment).setFragmentListener(fragmentListener);
        }
    }

    public FragmentListener getFragmentListener() {
        return fragmentListener;
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public void popFragment() {
        FragmentManager fm = getFragmentManager();
        // An empty back stack is left alone here, unlike onBackAction, which finishes the activity
        // in that case.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }


    @Override
    public void onBackAction() {
        FragmentManager fm = this.getFragmentManager();
        // 如果back stack不为空，则弹出最后加入的那个，否则关闭当前Activity
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            // popBackStack is asynchronous, so this list is read before the pop takes effect and
            // may still include the fragment being popped.
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null)
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ManagedFragment)
                        ((ManagedFragment) fragment).onChildPopped();
                }
        } else {
            activity.finish();
        }
    }

    public void onChildPopped() {

    }

    public void onResumeFromBack() {
    }

    /**
     * 是否可以弹出
     */
    public boolean canPop() {
        // Defaults to allowing a pop; subclasses override this to block it.
        return true;
    }


    public interface FragmentListener {
        void onFragmentAdded(Fragment fragment);

        void onFragmentAddedWithFlag(Fragment fragment, boolean updateUI);
    }
}
