package com.renvodex.android.te2.messages.util

import android.content.ContentResolver
import android.content.res.Resources

object ResUtils {
    /**
     * The android.resource:// URI of a resource, for image loaders that take a URI string.
     */
    @JvmStatic
    fun getStringUri(resId: Int, resources: Resources): String =
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(resId) + "/" +
                    resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId)
}
