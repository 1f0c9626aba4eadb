package com.renvodex.android.te2.tracker.dataprovider

/**
 * What the app hands the tracker besides its settings; TrackerConfig carries it.
 */
interface TrackerModuleInteractor
