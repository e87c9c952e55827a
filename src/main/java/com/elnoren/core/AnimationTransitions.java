/*
 * Maps an integer animation type to a pair of enter and exit animation resources for opening or
 * closing a screen. forOpen and forClose take the same type but cover different sets of values, so
 * a caller must handle null from either one. ANIM_TYPE_KEY names the string key under which such a
 * type can be passed along.
 */
package com.elnoren.core;

public class AnimationTransitions {

    public static final int ANIM_TYPE_1 = 1;
    public static final int ANIM_TYPE_2 = 2;
    public static final int ANIM_TYPE_3 = 3;
    public static final int ANIM_TYPE_4 = 4;
    public static final int ANIM_TYPE_5 = 5;
    public static final int ANIM_TYPE_6 = 6;

    public static final String ANIM_TYPE_KEY = "animType";

    /**
     * 根据动画类型返回进入时的切换动画
     */
    public static AnimationSpec forOpen(int animType) {
        // Types 1, 2, 3, 4 and 5 are handled here, and types 2 and 5 give the same pair; type 6, 0
        // and any other value return null.
        if (animType == ANIM_TYPE_1) {
            return new AnimationSpec(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
        } else if (animType == ANIM_TYPE_2) {
            return new AnimationSpec(R.anim.activity_slide_in_right, R.anim.activity_hold);
        } else if (animType == ANIM_TYPE_3) {
            return new AnimationSpec(R.anim.activity_slide_in_bottom, R.anim.activity_hold);
        } else if (animType == ANIM_TYPE_4) {
            return new AnimationSpec(R.anim.activity_alpha_in, R.anim.activity_hold);
        } else if (animType == ANIM_TYPE_5) {
            return new AnimationSpec(R.anim.activity_slide_in_right, R.anim.activity_hold);
        } else {
            return null;
        }
    }

    /**
     * 根据动画类型返回退出时的切换动画
     */
    public static AnimationSpec forClose(int animType) {
        // Types 1, 2, 3, 4 and 6 are handled here; 0 gives a pair of zero resource ids, while 5 or
        // any other value gives null.
        if (animType == ANIM_TYPE_1) {
            return new AnimationSpec(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
        } else if (animType == ANIM_TYPE_2) {
            return new AnimationSpec(R.anim.activity_hold, R.anim.activity_slide_out_right);
        } else if (animType == ANIM_TYPE_6) {
            return new AnimationSpec(R.anim.activity_hold, R.anim.activity_slide_out_left);
        } else if (animType == ANIM_TYPE_3) {
            return new AnimationSpec(R.anim.activity_hold, R.anim.activity_slide_out_bottom);
        } else if (animType == ANIM_TYPE_4) {
            return new AnimationSpec(R.anim.activity_alpha_out, R.anim.activity_hold);
        } else if (animType == 0) {
            return new AnimationSpec(0, 0);
        } else {
            return null;
        }
    }

    /**
     * Holds two animation resource ids, enter first and exit second, exactly as the constructor
     * receives them.
     */
    public static class AnimationSpec {
        public AnimationSpec(int enterAnimRes, int exitAnimRes) {
            this.enterAnim = enterAnimRes;
            this.exitAnim = exitAnimRes;
        }

        public int enterAnim;
        public int exitAnim;
    }
}
