/*
 * Wraps the category list returned by Events2Service.fetchEventCategories.
 */
package com.renvodex.android.te2.events.events2.rest;

import java.util.List;

public class Events2CategoriesApiResponse {
    public List<Events2Category> categories;
}
