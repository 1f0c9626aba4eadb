package com.renvodex.android.te2.maps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * The icon of one category tab.
 */
class CategoryTabView(context: Context) : AppCompatImageView(context)
