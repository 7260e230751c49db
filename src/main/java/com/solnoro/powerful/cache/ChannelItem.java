package com.solnoro.powerful.cache;

/** One entry of a settings menu category. */
public class ChannelItem {
    public String name;
    public boolean selected = false;
}
