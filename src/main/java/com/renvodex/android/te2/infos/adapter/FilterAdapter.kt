/*
 * A spinner adapter over FilterModel items. ArrayAdapter shows each item through its toString,
 * which gives the label.
 */
package com.renvodex.android.te2.infos.adapter

import android.content.Context
import android.widget.ArrayAdapter
import com.renvodex.android.te2.infos.logger.models.FilterModel

/**
 * The logger's filter choices, each shown by its label.
 */
class FilterAdapter(context: Context, items: List<FilterModel>) :
        ArrayAdapter<FilterModel>(context, android.R.layout.simple_spinner_item, items) {
    init {
        // The opened list uses the platform dropdown row, and the closed spinner uses the simple
        // item row.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
