/*
 * Hosts a stack of child fragments in its fl_container layout through the child FragmentManager.
 * The add and replace helpers default the tag to the fragment's class name and push the
 * transaction onto the back stack under that same tag. They then link any HostedFragment back to
 * this hub. Back handling and activity results flow down through that stack: the top child may
 * consume back first, otherwise the stack is popped. The root entry is never popped.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * A fragment as host of some sub-fragment.<br>
 * To enable the switching between sub-fragment , use {@link #addFragment(Fragment)}
 * or {@link #replaceFragment(Fragment)} method
 *
 */
public class HubFragment extends BaseFragment {

    public HubFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hub, container, false);
    }

    public void addFragment(Fragment fragment) {
        addFragmentAnimated(fragment, true);
    }

    /**
     * Uses the fragment's existing tag if it has one, otherwise its class name. Two instances of
     * the same class therefore share a tag, and back-stack lookups find whichever one the manager
     * returns for that name.
     */
    public void addFragmentAnimated(Fragment fragment, boolean animated) {
        String tag = fragment.getTag();

        if (tag == null) {
            tag = fragment.getClass().getName();
        }

        addFragmentWithTag(fragment, tag, true, animated);
    }

    public void addFragmentWithTag(Fragment fragment, @Nullable String tag, boolean addToBackStack, boolean animated) {
        addFragmentToContainer(R.id.fl_container, fragment, tag, addToBackStack, animated);
    }

    /**
     * The four animations are enter, exit, pop-enter and pop-exit. The new fragment slides in from
     * the right and slides back out on pop, while the one underneath holds still.
     */
    public void addFragmentToContainer(@IdRes int res, Fragment fragment, @Nullable String tag, boolean addToBackStack, boolean animated) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (animated) {
            //animation of fragment switching
            transaction.setCustomAnimations(
                    R.anim.activity_slide_in_right,
                    R.anim.hold,
                    R.anim.hold,
                    R.anim.activity_slide_out_right);
        }

        // Adds on top of whatever is already in the container instead of removing it, so earlier
        // fragments stay in place under the new one.
        transaction.add(res, fragment, tag);

        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }

        transaction.commit();

        // Done after commit, which only schedules the transaction, so the link is normally in
        // place before the child's lifecycle callbacks run.
        if (fragment instanceof HostedFragment) {
            ((HostedFragment) fragment).setHostFragment(this);
        }
    }

    public void replaceFragment(Fragment fragment) {
        String tag = fragment.getTag();

        if (tag == null) {

            tag = fragment.getClass().getName();
        }

        replaceFragmentWithTag(fragment, tag, true);
    }


    public void replaceFragmentWithTag(Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        replaceFragmentInContainer(R.id.fl_container, fragment, tag, addToBackStack);
    }

    /**
     * Unlike the add path, replace sets no custom animations and removes the fragments currently
     * in the container.
     */
    public void replaceFragmentInContainer(@IdRes int resId, Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(resId, fragment, tag);

        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }

        transaction.commit();

        if (fragment instanceof HostedFragment) {
            ((HostedFragment) fragment).setHostFragment(this);
        }
    }

    @Override
    public boolean canGoBack() {
        // While finishing, back is neither reported nor handled, so the caller falls back to its
        // own behaviour.
        if (isFinishing()) {
            return false;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // The first entry is treated as the root. With 3 entries this returns true; with 1 it
        // returns false, so the root is never popped here.
        return fragmentManager.getBackStackEntryCount() > 1;
    }

    @Override
    public boolean onBackPressed() {
        if (isFinishing()) {
            return false;
        }

        FragmentManager fragmentManager = getChildFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 1) {
            // The top entry's name is the tag it was pushed with, and the add and replace helpers
            // use the same tag for the fragment. This lets the lookup find the fragment on top.
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            Fragment candidate = fragmentManager.findFragmentByTag(backStackEntry.getName());

            if (candidate instanceof BaseFragment) {
                // A top child that handles back itself stops the pop.
                if (((BaseFragment) candidate).onBackPressed()) {
                    return true;
                }
            }

            // Pops one entry, for example going from 3 entries to 2, and hides the keyboard that
            // the popped screen may have left open.
            fragmentManager.popBackStack();
            hideSoftInput();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getFragments() == null)
            return;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends true to every added HostedFragment in the child manager, not only the one on top of
     * the stack; it never sends false.
     */
    public void dispatchVisibilityToChildren() {
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null) {

            for (Fragment fragment : fragments) {
                if (fragment instanceof HostedFragment) {
                    HostedFragment hostedFragment = (HostedFragment) fragment;

                    if (hostedFragment.isAdded()) {
                        hostedFragment.onVisibilityChanged(true);
                    }
                }
            }
        }
    }
}
