package com.solnoro.powerful.recycleview.item;

/** One episode (play source) of an on-demand title (Category.getChildren()). */
public class Episode {
    private String name;
    private String url;

    public Episode(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
