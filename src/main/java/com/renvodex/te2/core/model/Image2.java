/*
 * Image of the events API; the type checks ignore case, so "MAIN" counts as main.
 */
package com.renvodex.te2.core.model;

/**
 * An image of the events API: its kind (main, sticker), its path and the host it is served from.
 */
public class Image2 {
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_STICKER = "sticker";

    public String type;
    public String src;
    public String baseUrl;

    public boolean isTypeMain() {
        return TYPE_MAIN.equalsIgnoreCase(type);
    }

    public boolean isTypeSticker() {
        return TYPE_STICKER.equalsIgnoreCase(type);
    }

    public String buildFullUrl() {
        if (src == null) return null;
        // A src starting with http is already absolute and is kept. Otherwise baseUrl is prepended
        // with no separator added: "x/" and "a.png" give "x/a.png".
        return baseUrl == null || src.startsWith("http") ? src : baseUrl + src;
    }
}
