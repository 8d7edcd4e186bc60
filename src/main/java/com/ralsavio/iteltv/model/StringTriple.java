package com.ralsavio.iteltv.model;

/**
 * Three strings, e.g. a balance entry's title, date and points.
 */
public class StringTriple {
    private final String first, second, third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirst() { return first; }
    public String getSecond() { return second; }
    public String getThird() { return third; }
}
