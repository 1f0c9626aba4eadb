/*
 * Forwards each click to the fragment's handleDeepLinkClick, handing over the link, value, poi and
 * nullable tag fixed at construction, plus the clicked view.
 */
package com.renvodex.android.te2.maps.fragment

import android.view.View

import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag

class DeepLinkClickListener(private val link: DeepLinkFactory.DeepLink, private val fragment: PoiDetailFragment, private val value: String, private val poi: Poi, private val tag: Tag?) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.handleDeepLinkClick(link, fragment, value, poi, tag, view)
    }
}
