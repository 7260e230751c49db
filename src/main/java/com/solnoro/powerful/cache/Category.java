package com.solnoro.powerful.cache;

import java.util.ArrayList;

/** One category of the settings menu (CategoryList) with its entries. */
public class Category {
    public String name;
    public ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
}
