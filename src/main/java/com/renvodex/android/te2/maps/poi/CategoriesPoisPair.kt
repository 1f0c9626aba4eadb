/*
 * Categories and POIs carried together; either list may be null.
 */
package com.renvodex.android.te2.maps.poi

import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi

data class CategoriesPoisPair(val categoryList: List<Category>?, val poiList: List<Poi>?)
