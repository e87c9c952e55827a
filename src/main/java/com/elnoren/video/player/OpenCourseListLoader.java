package com.elnoren.video.player;

/**
 * Loads the episode list of an open course (AppUrls.VIDEO_LIST_URL with the series id), which
 * comes in the series JSON list form that JsonPlayListLoader reads.
 */
public class OpenCourseListLoader extends JsonPlayListLoader {
}
