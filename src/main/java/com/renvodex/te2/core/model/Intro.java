/*
 * Plain serializable holder; either field stays null when the page has no heading.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * The heading of an info page.
 */
public class Intro implements Serializable {
    public String title;
    public String description;
}
