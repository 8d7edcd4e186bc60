package com.ralsavio.iteltv.model;

/**
 * Five named strings; the balance calls keep a viewer's points in them.
 */
public class Metadata {
    private String name, type, code, value, info;

    public void setName(String name) { this.name = name; }
    public void setType(String type) { this.type = type; }
    public void setCode(String code) { this.code = code; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setInfo(String info) { this.info = info; }
}
