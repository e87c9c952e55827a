package com.gartetor.statistics;

import android.content.Context;

/**
 * Tells the statistics which user, and which unit of that user, the recorded usage belongs to.
 */
public abstract class UserInfoProvider {

	public abstract String getUserId(Context context);

	public abstract String getUnitId(Context context);
}
