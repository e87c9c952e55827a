/*
 * Callback contract that turns one long value into another.
 */
package com.elnoren.video.download;

public interface LongMapper {
	long map(long keyForDownloadset);
}
