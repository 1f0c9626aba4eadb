/*
 * Streams compass bearing readings from the orientation sensor into a LiveData while map mode is
 * on and the app is in the foreground. Construction picks the update settings from the config or
 * the companion defaults, then starts observing the shared background status; a true value while
 * started posts a stop to the main thread. setMapModeEnabled swaps the config's normal and low
 * settings and, on enabling, starts or restarts the tracker. Sensor registration happens in start,
 * and unregistration happens in stop. Both are guarded by the volatile isStarted flag, so repeated
 * calls do nothing.
 */
package com.renvodex.android.te2.tracker.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renvodex.android.te2.tracker.TrackerConfig
import com.renvodex.android.te2.tracker.system.BackgroundStatusLiveData

class PositionTracker(context: Context, trackerConfig: TrackerConfig?) {

    /**
     * Singleton background-status source; start treats a null value as foreground.
     */
    private val mBackgroundStatusLiveData: BackgroundStatusLiveData =
        BackgroundStatusLiveData.getInstance()

    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val trackerConfig: TrackerConfig?
    internal val compassBearingDegreesMutableLiveData: MutableLiveData<Float?> = MutableLiveData<Float?>()
    private val compassBearingListener: CompassBearingListener = CompassBearingListener()
    /**
     * Volatile so that a write on one thread is seen on others; start, stop and the background
     * observer all test it before acting.
     */
    @Volatile
    var isStarted: kotlin.Boolean = false
        private set
    /**
     * postStop uses this handler so that stop always runs on the main looper.
     */
    private val mUiThreadHandler: Handler = Handler(Looper.getMainLooper())
    private var mapModeEnabled: kotlin.Boolean = false
    /**
     * setMapModeEnabled may overwrite the init values of distance and time.
     */
    private var locationUpdateFrequencyDistance: Float = 0.0f
    private var locationUpdateFrequencyTime: Long = 0
    /**
     * Passed as the sampling argument of registerListener.
     */
    private var compassBearingUpdateFrequency: Int = 0
    /**
     * Only a true value acts; false or null leave the tracker running.
     */
    private var mBackgroundObserver: Observer<Boolean?> = Observer { aBoolean: Boolean? ->
        if (aBoolean != null && aBoolean) {
            if (isStarted) {
                postStop()
            }
        }
    }

    init {
        this.trackerConfig = trackerConfig
        // With no config, all three settings take the defaults: 10 for distance, 1000 for time and
        // 3 for sampling.
        if (trackerConfig == null) {
            this.locationUpdateFrequencyDistance = DEFAULT_LOCATION_UPDATE_FREQUENCY_DISTANCE
            this.locationUpdateFrequencyTime = DEFAULT_LOCATION_UPDATE_FREQUENCY_TIME
            this.compassBearingUpdateFrequency = DEFAULT_COMPASS_BEARING_UPDATE_FREQUENCY
        } else {

            // determine the low-frequency location update params; use defaults where the config value is unset (-1)
            this.locationUpdateFrequencyDistance =
                if (trackerConfig.locationUpdateFrequencyDistance != -1f) trackerConfig.locationUpdateFrequencyDistanceLow else DEFAULT_LOCATION_UPDATE_FREQUENCY_DISTANCE
            // For example, a config time of 5000 with a low time of 30000 gives 30000, while a
            // time of -1 gives the 1000 default whatever the low value is.
            this.locationUpdateFrequencyTime =
                if (trackerConfig.locationUpdateFrequencyTime != -1L) trackerConfig.locationUpdateFrequencyTimeLow else DEFAULT_LOCATION_UPDATE_FREQUENCY_TIME
            this.compassBearingUpdateFrequency =
                if (trackerConfig.compassBearingUpdateFrequency != -1) trackerConfig.compassBearingUpdateFrequency else DEFAULT_COMPASS_BEARING_UPDATE_FREQUENCY
        }
        // observeForever needs no lifecycle owner but must be called on the main thread, so the
        // constructor must run there too.
        mBackgroundStatusLiveData.observeForever(mBackgroundObserver)
    }

    fun setMapModeEnabled(mapModeEnabled: kotlin.Boolean) {
        // Passing the current value again does nothing, so it never triggers a restart.
        if (this.mapModeEnabled != mapModeEnabled) {
            this.mapModeEnabled = mapModeEnabled
            // Without a config, the settings keep the values init chose.
            if (trackerConfig != null) {
                if (mapModeEnabled) {
                    this.locationUpdateFrequencyTime = trackerConfig.locationUpdateFrequencyTime
                    this.locationUpdateFrequencyDistance = trackerConfig.locationUpdateFrequencyDistance
                } else {
                    this.locationUpdateFrequencyTime = trackerConfig.locationUpdateFrequencyTimeLow
                    this.locationUpdateFrequencyDistance = trackerConfig.locationUpdateFrequencyDistanceLow
                }
            }
            // Only enabling changes the running state: a started tracker is restarted and an idle
            // one is started.
            if (mapModeEnabled) {
                if (this.isStarted) {
                    restart()
                } else {
                    start()
                }
            }
        }
    }

    fun start() {
        // A missing background value counts as foreground, so start still works before the
        // LiveData has been set.
        val isInBackground: kotlin.Boolean = mBackgroundStatusLiveData.getValue() ?: false
        if (!this.isStarted && !isInBackground) {
            // The flag is set even when map mode is off and no listener is registered, so a later
            // enable goes through restart.
            this.isStarted = true
            if (this.mapModeEnabled) {
                // For this sensor type, values[0] of each event is the azimuth in degrees, which
                // the listener forwards.
                val compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
                sensorManager.registerListener(
                    compassBearingListener,
                    compassSensor,
                    compassBearingUpdateFrequency
                )
            }
        }
    }

    private fun postStop() {
        // The stop is deferred through the handler, so it runs after the current observer dispatch
        // instead of inside it.
        mUiThreadHandler.post(Runnable { this.stop() })
    }

    fun stop() {
        // The guard keeps repeated calls from unregistering twice.
        if (isStarted) {
            isStarted = false
            sensorManager.unregisterListener(compassBearingListener)
        }
    }

    /**
     * Both branches end in start, which re-reads the background state and map mode; stop must come
     * first because start ignores calls while isStarted is true.
     */
    private fun restart() {
        if (isStarted) {
            stop()
            start()
        } else {
            start()
        }
    }

    inner class CompassBearingListener : SensorEventListener {
        override fun onSensorChanged(sensorEvent: SensorEvent) {
            // postValue hands the value to the main thread; if several readings arrive before
            // dispatch, observers see only the latest.
            compassBearingDegreesMutableLiveData.postValue(sensorEvent.values.get(0))
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // accuracy changes are ignored
        }
    }

    companion object {
        private const val DEFAULT_LOCATION_UPDATE_FREQUENCY_DISTANCE = 10f
        private const val DEFAULT_LOCATION_UPDATE_FREQUENCY_TIME = 1000L

        /**
         * The value 3 equals SensorManager.SENSOR_DELAY_NORMAL.
         */
        private const val DEFAULT_COMPASS_BEARING_UPDATE_FREQUENCY = 3

        const val TAG: String = "PositionTracker"
    }
}
