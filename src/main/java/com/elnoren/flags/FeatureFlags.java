/*
 * A static final boolean constant, so its value is inlined where read.
 */
package com.elnoren.flags;

/**
 * Build-Zeit Feature-Flag.
 */
public final class FeatureFlags {
	public static final boolean ENABLED = true;
}
