/*
 * Plain holder for one video's path, title, duration and size, all kept as strings; duration and
 * size are parsed to numbers only when a list row shows them.
 */
package com.braleza.slowvideo.utils;

/** One MediaStore video row, as the list shows it. */
public class VideoItem {

    private String path;
    private String title;
    /**
     * Milliseconds as text; it must parse as an int for the list row.
     */
    private String duration;
    /**
     * Bytes as text; it must parse as a long for the list row.
     */
    private String size;

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
