package com.elnoren.core;

import android.support.v4.app.Fragment;

/**
 * A child fragment of a container (Host) that takes part in the container's back stack: it gets
 * its host when added, may refuse to be popped, and hears when the back stack was popped.
 */
public interface NavigableFragment {

    void setHost(Host host);

    /**
     * False keeps this fragment on top when back is pressed.
     */
    boolean canPop();

    void onBackStackPopped();

    /**
     * A container that child fragments can open further fragments in.
     */
    interface Host {

        void addFragment(Fragment fragment);

        void addFragment(Fragment fragment, boolean backStack);
    }
}
