package io.te2.defaults.modules

import com.renvodex.android.te2.tracker.dataprovider.TrackerModuleInteractor

/**
 * The app's side of the tracker, handed over in TrackerConfig; the tracker asks it nothing yet.
 */
class TrackerModuleInteractorImpl : TrackerModuleInteractor
