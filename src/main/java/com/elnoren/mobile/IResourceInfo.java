/*
 * Parcelable contract for a resource with a site id, type code and cancel flag.
 */
package com.elnoren.mobile;

import android.os.Parcelable;

public interface IResourceInfo extends Parcelable {
    /**
     * 获取资源所属的学校Id
     */
    public String mySiteId();

    public int myResourceType();

    public boolean canCancelSub();
}
