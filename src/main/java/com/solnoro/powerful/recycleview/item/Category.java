/*
 * Holds one category record: name, title, link, cover, type, tag and a list of Episode children,
 * plus a selected flag. One constructor fills the full record, and the other builds a lighter
 * entry with only name, link and the flag. After construction, only the title and cover can be
 * changed; every other field is read-only.
 */
package com.solnoro.powerful.recycleview.item;

import java.util.List;

import nplus.n.p.NPStringFogPlus;

public class Category {

    private String name;
    private String title;
    private String url;
    private List<Episode> children;
    private String cover;
    private boolean selected;
    private String type;
    private String tag;

    public Category(String name, String title, String url, String cover, List<Episode> children, String type, String tag) {
        this.name = name;
        this.title = title;
        this.url = url;
        this.children = children;
        this.cover = cover;
        this.type = type;
        this.tag = tag;
    }

    /**
     * This constructor leaves the other fields null, so getTitle, getCover, getChildren, getType
     * and getTag return null for entries built this way.
     */
    public Category(String name, String url, boolean selected) {
        this.name = name;
        this.url = url;
        this.selected = selected;
    }

    /**
     * Joins the fields between decoded separator strings; a null field appears as the text null.
     */
    public String describe() {
        return NPStringFogPlus.decode(new byte[]{}) + name + NPStringFogPlus.decode(new byte[]{}) + title + NPStringFogPlus.decode(new byte[]{}) + url + NPStringFogPlus.decode(new byte[]{}) + cover + NPStringFogPlus.decode(new byte[]{}) + type + NPStringFogPlus.decode(new byte[]{}) + tag + NPStringFogPlus.decode(new byte[]{});
    }

    public void setCover(String cover){
        this.cover = cover;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public boolean getSelected() { return this.selected; }

    public String getType(){
        return type;
    }

    public String getCover(){
        return cover;
    }

    public List<Episode> getChildren(){
        return children;
    }

    public String getTag() {return tag;}

    public String getUrl(){
        return url;
    }

    public String getName(){
        return name;
    }

    public String getTitle(){
        return title;
    }

}
