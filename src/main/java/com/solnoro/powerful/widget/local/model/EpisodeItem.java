package com.solnoro.powerful.widget.local.model;

/**
 * One video file of the device, as MediaUtils.loadVideosByFolder reads it from MediaStore
 * (id, folder, size and thumbnail are taken but nothing reads them).
 */
public class EpisodeItem {
    private String path;
    private String title;
    private String displayName;
    private long addDate;
    private long duration;

    public EpisodeItem(int id, String path, String folder, String title, String displayName,
                       long size, long addDate, long duration, String thumbnail) {
        this.path = path;
        this.title = title;
        this.displayName = displayName;
        this.addDate = addDate;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** The title MediaStore gives, else the file's display name. */
    public String getName() {
        return title != null && title.length() > 0 ? title : displayName;
    }

    public long getDuration() {
        return duration;
    }

    /** Default order of a folder's videos: by the date they were added. */
    public Long getSortKey() {
        return addDate;
    }
}
