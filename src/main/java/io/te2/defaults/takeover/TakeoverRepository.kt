/*
 * Serves takeover theme data to callers as Play Services tasks, choosing between a network fetch
 * and a cached copy. Each request registers a completion source, and a new load starts only when
 * none is running. A fetch runs when the last fetch time stored in shared preferences is over a
 * day old; otherwise the in-memory or disk cache is read. A failed or incomplete response falls
 * back to the cache. Every outcome resolves all pending sources at once and clears isLoadingData,
 * and usable data also has its files downloaded and isInTakeoverSchedule recomputed.
 */
package io.te2.defaults.takeover

import android.os.AsyncTask
import android.preference.PreferenceManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import io.te2.defaults.BaseApplication
import io.te2.defaults.takeover.model.TakeoverData
import io.te2.defaults.takeover.model.TakeoverSchedule
import io.te2.defaults.takeover.remote.TakeoverRetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A Repository of Takeover Data.
 * It handles Fetch-Network-Cache logic.
 */
object TakeoverRepository {

  /**
   * Preference key holding the epoch millis at which the last network fetch started.
   */
  val FETCH_TIME_KEY = "takeover_fetch_time"

  /**
   * 86,400,000 ms, the minimum age of the stored fetch time before another network fetch.
   */
  private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)

  /**
   * Store the tasks that request the [TakeoverData].
   */
  private val getTakeoverDataTasks = ArrayList<TaskCompletionSource<TakeoverData>>(5)

  private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance)

  private val takeoverCache = TakeoverCache(BaseApplication.instance)

  /**
   * In-memory copy filled only by cache reads; when set, readCache and isNowInTakeoverTask use it
   * instead of the disk cache.
   */
  var takeoverData: TakeoverData? = null

  /**
   * Flag, that fetch the data now.
   */
  private var isLoadingData = false

  /**
   * Result of the last schedule check; reset to false only when isNowInTakeoverTask cannot read
   * cached schedules.
   */
  var isInTakeoverSchedule = false

  private val client: TakeoverRetrofitClient

  init {
    val defaultsModuleConfig = BaseApplication.instance.defaultsModuleConfig
    // The configured URL is cut to scheme and authority before the client is built.
    val baseUrlFromConfig = resolveBaseUrl(defaultsModuleConfig.baseUrl)

    client = TakeoverRetrofitClient(
        baseUrl = baseUrlFromConfig,
        appIdForServer = defaultsModuleConfig.appIdForServer,
        language = Locale.getDefault().language
    )
  }

  val takeoverDataTask: Task<TakeoverData>
    get() {
      val taskCompletionSource = TaskCompletionSource<TakeoverData>()
      getTakeoverDataTasks.add(taskCompletionSource)

      // A load is already running, so this source is resolved together with the others when it
      // finishes.
      if (isLoadingData) return taskCompletionSource.task

      if (needFetchData()) {
        fetchData()
      } else {
        readCache()
      }

      return taskCompletionSource.task
    }

  internal fun callbackOnSuccess(data: TakeoverData) {
    isLoadingData = false

    // return all the data tasks.
    getTakeoverDataTasks.forEach { taskCompletionSource -> taskCompletionSource.setResult(data) }
    // Clearing keeps later results from being set on sources already resolved, which
    // TaskCompletionSource rejects with an exception.
    getTakeoverDataTasks.clear()
  }

  private fun callbackOnFailure(e: Exception) {
    isLoadingData = false

    // return all the data tasks.
    getTakeoverDataTasks.forEach { taskCompletionSource -> taskCompletionSource.setException(e) }
    getTakeoverDataTasks.clear()
  }

  private fun fetchData() {
    isLoadingData = true

    // The time is saved before the request, so even a failed request keeps needFetchData false for
    // the next day.
    saveFetchTime(System.currentTimeMillis())

    client.takeoverData.enqueue(object : Callback<TakeoverData> {
      override fun onFailure(call: Call<TakeoverData>, t: Throwable) {
        // Network errors fall back to the cache, which still resolves the pending sources.
        readCache()
      }

      override fun onResponse(call: Call<TakeoverData>?, response: Response<TakeoverData>?) {

        if (response != null && response.isSuccessful) {
          val data = response.body()
          // Data missing either list counts as unusable, and the cache is read instead.
          if (data?.schedules != null && data.themes != null) {
            isInTakeoverSchedule = isNowInTakeoverSync(data.schedules!!)
            storeCache(data)
            downloadFiles(data)
            callbackOnSuccess(data)
          } else {
            readCache()
          }
        } else {
          readCache()
        }

      }
    })
  }

  internal fun downloadFiles(data: TakeoverData) {
    // Runs the file caching task for the data; called after each successful fetch or cache read.
    TakeoverFileCacheTask().execute(data)
  }

  internal fun readCache() {
    isLoadingData = true

    // Prefers the in-memory copy, wrapped in an already completed task, over reading the disk
    // cache.
    val readTask = takeoverData?.let { Tasks.forResult(it) } ?: takeoverCache.getDataTask()

    readTask.addOnCompleteListener { task ->
      if (task.isSuccessful) {
        val takeoverData = task.result
        this.takeoverData = takeoverData

        this.takeoverData?.schedules?.let {
          isInTakeoverSchedule = isNowInTakeoverSync(it)
        }

        // Null data from the cache resolves pending sources with a failure, the same as a failed
        // read.
        this.takeoverData?.let {
          downloadFiles(it)
          callbackOnSuccess(it)
        } ?: callbackOnFailure(Exception("Fetch data failed and no cache."))
      } else {
        callbackOnFailure(Exception("Fetch data failed and no cache."))
      }
    }
  }

  internal fun storeCache(data: TakeoverData) {
    // The write runs on the AsyncTask thread pool rather than on the calling thread.
    executeInBackgroundThread(Runnable {
      takeoverCache.storeData(data)
    })
  }

  private fun needFetchData(): Boolean {
    // Strictly later: with the default stored time of 0 this is true, and after a fetch at 10:00
    // it stays false until after 10:00 the next day.
    return getFetchTime() + ONE_DAY_MILLIS < System.currentTimeMillis()
  }


  private fun getFetchTime(): Long {
    return sharedPreferences.getLong(FETCH_TIME_KEY, 0L)
  }

  private fun saveFetchTime(time: Long) {
    sharedPreferences.edit().putLong(FETCH_TIME_KEY, time).apply()
  }

  private fun executeInBackgroundThread(r: Runnable) {
    AsyncTask.THREAD_POOL_EXECUTOR.execute(r)
  }

  /**
   * Answers from memory when possible, otherwise from the disk cache only, and never triggers a
   * network fetch; missing or unreadable schedules give false.
   */
  fun isNowInTakeoverTask(): Task<Boolean> {
    // If cached
    if (takeoverData != null && takeoverData!!.schedules != null) {
      isInTakeoverSchedule = isNowInTakeoverSync(takeoverData!!.schedules!!)

      return Tasks.forResult(isInTakeoverSchedule)
    }

    // Get data first
    return takeoverCache.getDataTask().continueWith { task ->
      if (task.isSuccessful) {
        takeoverData = task.result
        takeoverData?.schedules?.let {
          isInTakeoverSchedule = isNowInTakeoverSync(it)
          return@continueWith isInTakeoverSchedule
        }
      }

      isInTakeoverSchedule = false
      return@continueWith false
    }
  }

  /**
   * Both bounds are exclusive, so a time equal to start or end is outside; an empty list gives
   * false, and the first matching schedule returns true.
   */
  internal fun isNowInTakeoverSync(schedules: List<TakeoverSchedule>): Boolean {
    val currentDate = Date()
    schedules.forEach { takeoverSchedule ->

      if (currentDate.after(takeoverSchedule.start) && currentDate.before(takeoverSchedule.end)) {
        return true
      }

    }
    return false
  }

  /**
   * Reduces the url to its protocol and authority, ending with "/".
   */
  private fun resolveBaseUrl(strUrl: String): String {
    try {
      val url = URL(strUrl)
      return url.protocol + "://" + url.authority + "/"
    } catch (ex: Exception) {
      return strUrl
    }
  }
}
