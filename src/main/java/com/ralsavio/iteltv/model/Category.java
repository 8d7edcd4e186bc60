package com.ralsavio.iteltv.model;

/**
 * A channel category; its tag tells where it shows ("tab", "home") and limit how many channels
 * its home section holds.
 */
public class Category {
    private String id = "";
    private String name = "";
    private String tag = "";
    private String limit = "0";

    public String getId() { return id; }
    public String getCategoryId() { return id; }
    public void setCategoryId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }

    public String getLimit() { return limit; }
    public void setLimit(String limit) { this.limit = limit; }
}
