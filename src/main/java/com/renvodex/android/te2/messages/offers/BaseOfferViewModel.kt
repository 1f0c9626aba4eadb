package com.renvodex.android.te2.messages.offers

/**
 * One row of the offers list: the item it shows and its texts.
 */
abstract class BaseOfferViewModel<T>(val model: T?) {
    abstract val title: String?
    abstract val subtitle: String?
    abstract val imageUrl: String?
}
