/*
 * Holds one on-demand category as plain mutable fields with getters and setters; no method checks,
 * copies or derives anything, and type can only be written.
 */
package com.solnoro.powerful.recycleview.item;

/** One on-demand category (DefaultEntryList): its name, type and the key that fetches it. */
public class ClassificationItem {
    private String name;
    private int type;
    private String key;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
