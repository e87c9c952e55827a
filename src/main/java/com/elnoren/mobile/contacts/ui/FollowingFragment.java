package com.elnoren.mobile.contacts.ui;

/**
 * 我关注的人: the people the signed-in user follows, opened from the contacts home. The caller sets
 * "isfollower" 1 in the arguments.
 */
public class FollowingFragment extends BaseContactPersonFragment {
}
