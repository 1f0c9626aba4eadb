/*
 * A named menu schedule whose rules list holds its recurring time windows.
 */
package com.renvodex.te2.core.model.poimenu;

import java.util.List;

/**
 * When a menu is offered: a list of time windows.
 */
public class ApiMenuSchedule {
    public String id;
    public String displayName;
    public List<ApiRecurrenceRules> rules;
}
