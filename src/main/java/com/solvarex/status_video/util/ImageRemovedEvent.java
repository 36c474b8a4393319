package com.solvarex.status_video.util;

/**
 * Posted on EventBus when a downloaded image is deleted, so the screens that list them refresh.
 */
public class ImageRemovedEvent {

    /**
     * The deleted file's path, fixed at construction.
     */
    public final String path;

    public ImageRemovedEvent(String path) {
        this.path = path;
    }
}
