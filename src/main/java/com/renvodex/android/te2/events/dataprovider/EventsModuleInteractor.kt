package com.renvodex.android.te2.events.dataprovider

/**
 * The host's side of the events module; the module calls nothing on it yet.
 */
interface EventsModuleInteractor
