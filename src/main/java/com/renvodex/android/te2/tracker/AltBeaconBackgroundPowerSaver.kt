package com.renvodex.android.te2.tracker

import android.content.Context
import org.altbeacon.beacon.powersave.BackgroundPowerSaver

/**
 * Switches AltBeacon's scanning to its background scan periods while no activity of the app is
 * visible, and back to the foreground ones when one is.
 */
class AltBeaconBackgroundPowerSaver(context: Context) : BackgroundPowerSaver(context)
