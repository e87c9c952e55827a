/*
 * Adds nothing to RecyclerView.ViewHolder, so adapters can wrap any item view without a dedicated
 * holder type.
 */
package com.elnoren.mobile.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    public CommonViewHolder(View itemView) {
        super(itemView);
    }
}
