/*
 * Each constant carries the lowercase key used in an option map; getValue returns it, which
 * differs in case from name().
 */
package com.renvodex.te2.core.model;

/**
 * The keys of a tag action's options.
 */
public enum Option {
    TITLE("title"),
    URL("url");

    private final String value;

    Option(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
