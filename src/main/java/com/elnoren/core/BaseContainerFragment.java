/*
 * Hosts child fragments in one container view through the child fragment manager, tagging each by
 * its class name. The view is inflated once and reused, and subclasses fill it in initViews. Back
 * presses are consumed while the child back stack has entries. NavigableFragment children can veto
 * a pop and are told after one, and activity results are passed on to every child.
 */
package com.elnoren.core;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseContainerFragment extends LegacyFragment implements NavigableFragment.Host {
    protected View progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    		@Nullable Bundle savedInstanceState) {
        // getView() is non-null when the fragment's view survives, so inflation, the progress bar
        // lookup and initViews happen only on the first call.
        View view = getView();
        if (view == null) {
            view = inflater.inflate(R.layout.parent_fragment, null);
            progressBar = findViewIn(view, R.id.pbWait);
            progressBar.setVisibility(View.GONE);
            initViews();
        }
        // A reused view may still be attached to its old container, and Android throws if a view
        // that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void addFragment(Fragment fragment) {
        addFragment(fragment, true);
    }

    protected void addFragmentNoBackStack(Fragment fragment) {
        addFragment(fragment, false);
    }

    @Override
    public void addFragment(Fragment fragment, boolean backStack) {
        addFragmentToContainer(fragment, R.id.parent_fragment, backStack);
    }

    protected void addFragmentToContainer(Fragment fragment, int container, boolean backStack) {
        // && binds tighter than ||, so this skips when the activity is finishing, or when it is
        // destroyed on API 17+, where isDestroyed exists.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragment instanceof NavigableFragment) {
            ((NavigableFragment) fragment).setHost(this);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The class name is both the tag and the back stack entry name, and onBackAction relies on
        // that to find the top fragment; two instances of one class share a tag.
        transaction.add(container, fragment, fragment.getClass().getName());
        if (backStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        try {
            // commitAllowingStateLoss does not throw after state is saved, but the change may be
            // lost on restore; any other failure is only printed.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragmentInContainer(fragment, R.id.parent_fragment);
    }

    private void replaceFragmentInContainer(Fragment fragment, int container) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(container, fragment, fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Refreshes the child fragment the container shows, if it can be refreshed.
     */
    public void refresh() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parent_fragment);
        if (fragment instanceof RefreshableFragment) {
            ((RefreshableFragment) fragment).refresh();
        }
    }

    public void replaceFragmentSimple(Fragment fragment) {
    	getChildFragmentManager().beginTransaction().replace( R.id.parent_fragment, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public boolean consumesBack() {
        // True while the child back stack has at least one entry, for example after a single
        // addFragment with backStack true.
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onBackAction() {
        FragmentManager manager = getChildFragmentManager();
        // With two or more entries the top fragment may veto the pop through canPop; with a single
        // entry the pop always proceeds.
        if (manager.getBackStackEntryCount() > 1) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(
                    manager.getBackStackEntryCount() - 1);
            Fragment fragment = manager.findFragmentByTag(entry.getName());
            if (fragment instanceof NavigableFragment) {
                if (!((NavigableFragment) fragment).canPop()) {
                    return;
                }
            }
        }
        try{
        	manager.popBackStack();
        }catch(Exception e){
        	e.printStackTrace();
        }
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            // Every NavigableFragment the manager lists is notified, not only the fragment that
            // was on top.
            for (Fragment f : fragments) {
                if (f instanceof NavigableFragment) {
                    ((NavigableFragment) f).onBackStackPopped();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                // The support manager's fragment list can hold null slots, hence the check.
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Called once, right after the layout is first inflated and progressBar is hidden.
     */
    protected abstract void initViews();
}
