package biz.te2.seasonpasses.custom

import biz.te2.seasonpasses.model.Detail
import biz.te2.seasonpasses.network.AppResources

/** The venue's image showing where the quick code is printed; reads the stored details, so not on the main thread. */
fun quickCodeImageUrl(): String = AppResources.getDetailImageUrl(Detail.Id.PASSES_QUICK_CODE_IMAGE_URL_STRING)
