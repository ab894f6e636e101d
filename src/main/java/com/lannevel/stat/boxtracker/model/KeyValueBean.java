/*
 * Mutable name/value pair of strings.
 */
package com.lannevel.stat.boxtracker.model;

/** One business parameter of an event. */
public class KeyValueBean {
    private String name;
    private String value;

    /**
     * Leaves both fields null, for code that fills the bean through its setters.
     */
    public KeyValueBean() {
    }

    public KeyValueBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
