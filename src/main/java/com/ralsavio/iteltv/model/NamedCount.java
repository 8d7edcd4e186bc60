package com.ralsavio.iteltv.model;

/**
 * A name with a number, e.g. a filter button and whether it is selected.
 */
public class NamedCount {
    private String name;
    private int count;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
