/*
 * Wraps an Events2Category with a base URL, so id and label pass straight through and the image
 * path becomes a full URL. createInstances turns every category in an API response into one
 * wrapper, keeping their order and sharing one base URL.
 */
package com.renvodex.android.te2.events.events2

import com.renvodex.android.te2.events.events2.rest.Events2CategoriesApiResponse
import com.renvodex.android.te2.events.events2.rest.Events2Category

data class CompleteEventsCategory(private val category: Events2Category,
                                  private val baseUrl: String) {

    val id
        get() = category.id

    val label
        get() = category.label

    val imageUrl
        get() = if (category.images.isNotEmpty()) baseUrl + category.images[0].src else ""

    companion object {

        fun createInstances(categoryApiResponse: Events2CategoriesApiResponse,
                            baseUrl: String): List<CompleteEventsCategory> {
            val categoryList = mutableListOf<CompleteEventsCategory>()

            categoryApiResponse.categories.forEach {
                categoryList.add(CompleteEventsCategory(it, baseUrl))
            }

            return categoryList
        }
    }
}
