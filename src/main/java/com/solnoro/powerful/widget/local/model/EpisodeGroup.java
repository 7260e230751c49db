/*
 * Pairs a folder name with its list of videos and orders groups by that name.
 */
package com.solnoro.powerful.widget.local.model;

import java.util.List;

/** One folder of the device's videos; folders sort by name by default. */
public class EpisodeGroup implements Comparable<EpisodeGroup> {
    private String name;
    /**
     * Kept as the list passed in, since the constructor makes no copy.
     */
    private List<EpisodeItem> items;

    public EpisodeGroup(String name, List<EpisodeItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<EpisodeItem> getItems() {
        return items;
    }

    @Override
    public int compareTo(EpisodeGroup other) {
        // String.valueOf turns a null name into the text "null" instead of throwing; the
        // comparison is case-sensitive, so "Movies" sorts before "clips".
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
