/*
 * Holds two ordered arrays of drawable resource IDs for contact-selection icons, read by position.
 */
package com.elnoren.mobile.contacts;

import com.elnoren.mobile.R;

/**
 * 联系人基础资源类
 */
public class ContactResIds {
    
    public static final int[] basicIconIds = {
        R.drawable.contacts_common_ic_title_action_add,
        R.drawable.sel_contact_choose_qiyeqinshu,
        R.drawable.sel_contact_choose_shangjiao, 
        R.drawable.sel_contact_choose_xiajiao,
        R.drawable.sel_contact_choose_fenzu,
        R.drawable.sel_contact_choose_qunzu,
    };
    
    /**
     * Same as basicIconIds with one extra drawable inserted at index 1, so each later entry moves
     * up one place: basic index 2 is extended index 3.
     */
    public static final int[] extendedIconIds = {
        R.drawable.contacts_common_ic_title_action_add,
        R.drawable.sel_contact_choose_zhiweiqinshu,
        R.drawable.sel_contact_choose_qiyeqinshu,
        R.drawable.sel_contact_choose_shangjiao,
        R.drawable.sel_contact_choose_xiajiao,
        R.drawable.sel_contact_choose_fenzu,
        R.drawable.sel_contact_choose_qunzu,
    };
}
