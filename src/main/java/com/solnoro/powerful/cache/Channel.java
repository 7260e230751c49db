package com.solnoro.powerful.cache;

import java.util.ArrayList;

/** One channel of a channel group (CacheEntry.chapters): its source lines and guide text. */
public class Channel {
    public int id;
    public int number;
    public String name;
    public String epg;
    public boolean expanded = false;
    public ArrayList<String> lines = new ArrayList<String>();
}
