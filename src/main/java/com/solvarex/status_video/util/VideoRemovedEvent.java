package com.solvarex.status_video.util;

/**
 * Posted on EventBus when a downloaded video is deleted, so the screens that list them refresh.
 */
public class VideoRemovedEvent {

    public final String path;

    public VideoRemovedEvent(String path) {
        // The deleted file's path, fixed at construction.
        this.path = path;
    }
}
