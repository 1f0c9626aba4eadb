/*
 * Resolves venue maps into map metadata and map payloads, fetched either from a remote map-info
 * service or from JSON files bundled in the app's assets. Sessions are cached per MapIdentifier,
 * and every session shares the one MapManagerFactory created at construction. Public entry points
 * locate the venue's default map by its default flag and read its active version through
 * MapDataUtils. They then load the payload for that map and version from the same source family,
 * except getDefaultMapData, which always reads the map list remotely. Remote work runs on the
 * service's suspending calls, while asset reads switch to Dispatchers.IO.
 */
package com.renvodex.android.te2.maps.sdk

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.sdk.model.DefaultMapInfo
import com.renvodex.android.te2.maps.sdk.model.MapData
import com.renvodex.android.te2.maps.sdk.model.MapDataPayload
import com.renvodex.android.te2.maps.sdk.model.Te2MapInfo

import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

private const val TAG = "MapDataManager"

/**
 * Sentinel meaning "no concrete version"; it keys sessions that resolve their version from the
 * default map at load time.
 */
private const val DEFAULT_MAP_VERSION = -1

/**
 * Properties initialise in declaration order before the init block, so job, the service client and
 * the session map all exist when the factory receives this.
 */
internal class MapDataManager(sdkConfig: SDKConfig, context: Context, private val mapsModule: MapsModule) : CoroutineScope {
	override val coroutineContext: CoroutineContext
		get() = job + Dispatchers.Default

	companion object {

		/**
		 * Builds the asset path of a venue's map list, e.g. venueId "abc" gives
		 * "maps/json/walking_path/abc_mapVersion.json".
		 */
		fun getLocalAllMapsUrl(venueId: String): String {
			return String.format("${"maps/json/walking_path/%s_mapVersion.json"}", venueId)
		}

		/**
		 * Builds the asset path of one map payload, e.g. ("abc", "m1", "3") gives
		 * "maps/json/walking_path/abc_m1_3_mapInfo.json".
		 */
		fun getLocalMapDataUrl(venueId: String, mapId: String,
							   mapVersion: String): String {
			val tag = String.format("${"maps/json/walking_path/%s_%s_%s_mapInfo.json"}", venueId, mapId, mapVersion)
			Log.d("MapDataManager", "_xxx_$tag")
			return String.format("${"maps/json/walking_path/%s_%s_%s_mapInfo.json"}", venueId, mapId, mapVersion)
		}
	}

	private val job: CompletableJob = Job()
	/**
	 * A TypeToken keeps the List element type, which Gson needs to build Te2MapInfo items rather
	 * than generic maps.
	 */
	internal val mapListType: Type = object : TypeToken<List<Te2MapInfo>>() {

	}.type
	/**
	 * Set once in init and only read afterwards by buildMapSession.
	 */
	private val mapManagerFactory: AtomicReference<MapManagerFactory> = AtomicReference()
	private val serverConfig: ServerConfig = sdkConfig.serverConfig
	private val tE2MapInfoClient: TE2MapInfoClient = TE2MapInfoClient(serverConfig, sdkConfig.appConfig.appId)
	/**
	 * Written only inside the synchronized getMapSession, so the find-then-insert there cannot
	 * create two sessions for one key.
	 */
	private val mapSessions = ConcurrentHashMap<MapIdentifier, MapSessionImpl>()

	init {
		mapManagerFactory.set(MapManagerFactory(this, context))
	}

	fun getMapSession(venueId: String, mapId: String? = null): MapSessionImpl {
		return getMapSession(venueId, mapId, DEFAULT_MAP_VERSION)
	}

	/**
	 * Example: once a session for ("v1", "m2", 7) exists, getMapSession("v1") returns it instead
	 * of creating a session for ("v1", null, -1).
	 */
	@Synchronized
	fun getMapSession(venueId: String, mapId: String?, version: Int): MapSessionImpl {
		// A request without a concrete version gets the venue's session with a concrete version,
		// once one exists. Otherwise the key is built from the arguments.
		val mapIdentity = mapSessions.keys.find { mapIdentity ->
			version == DEFAULT_MAP_VERSION && mapIdentity.venueId == venueId && mapIdentity.version != DEFAULT_MAP_VERSION
		} ?: MapIdentifier(venueId, mapId, version)
		return mapSessions[mapIdentity] ?: buildMapSession(mapIdentity).also { mapSessions[mapIdentity] = it }
	}

	fun getMapSession(venueId: String): MapSessionImpl {
		return getMapSession(venueId, null)
	}

	private fun buildMapSession(mapIdentity: MapIdentifier): MapSessionImpl {
		val mapManagerFactory = this.mapManagerFactory.get()
		return MapSessionImpl(mapManagerFactory, mapIdentity, mapsModule)
	}

	/**
	 * Example: ("v", null, -1) loads the default map with its active version, ("v", "m", -1) loads
	 * map "m" with the default map's active version, and ("v", "m", 5) loads version "5".
	 */
	internal suspend fun getMapDataPayloadFor(identifier: MapIdentifier): MapDataPayload? {
		val mapId = identifier.mapId
		return when {
			mapId == null -> getDefaultMapDataPayload(identifier.venueId)
			identifier.version == DEFAULT_MAP_VERSION -> getDefaultMapDataPayload(identifier.venueId, mapId)
			else -> {
				Log.d(TAG, "_xxx_getMapDataPayloadFor: There is map from config")
				getMapDataPayload(identifier.venueId, mapId, identifier.version.toString())
			}
		}
	}

	/**
	 * Any failure, including a failing remote list request, is logged and reported as null.
	 */
	internal suspend fun getMapInfoPayloadFor(venueId: String): DefaultMapInfo? {
		return try {
			getDefaultMapDataInfo(venueId)
		} catch (e: Exception) {
			e.printStackTrace()
			null
		}
	}

	/**
	 * Unlike the remote variant this has no catch, so a missing asset or malformed JSON reaches
	 * the caller.
	 */
	internal suspend fun getLocalMapInfoPayloadFor(venueId: String, context: Context): DefaultMapInfo? {
		return getLocalDefaultMapDataInfo(venueId, context)
	}

	internal suspend fun getLocalMapDataPayloadFor(identifier: MapIdentifier, context: Context): MapDataPayload? {
		val mapId = identifier.mapId
		return when {
			mapId == null -> getLocalDefaultMapDataPayload(identifier.venueId, context)
			identifier.version == DEFAULT_MAP_VERSION -> getLocalDefaultMapDataPayload(identifier.venueId, mapId, context)
			else -> getLocalMapDataPayload(identifier.venueId, mapId, identifier.version.toString(), context)
		}
	}

	private suspend fun getMapDataPayload(venueId: String, mapId: String, version: String?): MapDataPayload? {
		Log.d(TAG, "getMapDataPayload: $venueId $mapId $version")
		val mapDataPayloadItem = getMapDataPayloadItem(venueId, mapId, version)
		Log.d(TAG, "_xxx_getMapDataPayload: call: ")
		return mapDataPayloadItem
	}

	/**
	 * Returns null when no listed map carries the default flag.
	 */
	private suspend fun getDefaultMapDataInfo(venueId: String): DefaultMapInfo? {
		val defaultMap = getDefaultMap(venueId) ?: return null
		val version = MapDataUtils.getActiveMapVersion(defaultMap)
		val mapId = defaultMap.mapId
		return DefaultMapInfo().apply {
			this.mapId = mapId
			this.mapVersion = version
		}
	}

	private suspend fun getLocalDefaultMapDataInfo(venueId: String, context: Context): DefaultMapInfo? {
		val defaultMap: Te2MapInfo = getLocalDefaultMapObservableCopy(venueId, context) ?: return null
		val version = MapDataUtils.getActiveMapVersion(defaultMap)
		val mapId = defaultMap.mapId
		return DefaultMapInfo().apply {
			this.mapId = mapId
			this.mapVersion = version
		}
	}

	private suspend fun getLocalMapDataPayload(venueId: String, mapId: String, version: String, context: Context): MapDataPayload {
		return getLocalMapDataPayloadItem(venueId, mapId, version, context)
	}

	/**
	 * Only the version comes from the default map; the mapId passed in is kept even when it names
	 * a different map.
	 */
	private suspend fun getDefaultMapDataPayload(venueId: String, mapId: String): MapDataPayload? {
		val defaultMap = getDefaultMap(venueId) ?: return null
		Log.d(TAG, "_xxx_getDefaultMapDataPayload: call: ")
		val version = MapDataUtils.getActiveMapVersion(defaultMap)
		return getMapDataPayload(venueId, mapId, version)
	}

	private suspend fun getLocalDefaultMapDataPayload(venueId: String, mapId: String, context: Context): MapDataPayload? {
		val defaultMap: Te2MapInfo = getLocalDefaultMapObservableCopy(venueId, context) ?: return null
		val version: String = MapDataUtils.getActiveMapVersion(defaultMap)
		return getLocalMapDataPayload(venueId, mapId, version, context)
	}

	private suspend fun getDefaultMapDataPayload(venueId: String): MapDataPayload? {
		val defaultMap = getDefaultMap(venueId) ?: return null
		Log.d(TAG, "_xxx_getDefaultMapDataPayload: call: ")
		val mapId = defaultMap.mapId
		val version = MapDataUtils.getActiveMapVersion(defaultMap)
		return getMapDataPayload(venueId, mapId, version)
	}

	private suspend fun getLocalDefaultMapDataPayload(venueId: String, context: Context): MapDataPayload? {
		val defaultMap: Te2MapInfo = getLocalDefaultMapObservableCopy(venueId, context) ?: return null
		val mapId: String = defaultMap.mapId
		val version: String = MapDataUtils.getActiveMapVersion(defaultMap)
		return getLocalMapDataPayload(venueId, mapId, version, context)
	}

	/**
	 * When several entries are flagged default, the first in list order wins.
	 */
	private suspend fun getDefaultMap(venueId: String): Te2MapInfo? {
		return getMapInfoList(venueId).find { it.default }
	}

	private suspend fun getLocalDefaultMapObservableCopy(venueId: String, context: Context): Te2MapInfo? {
		return getLocalMapInfoList(venueId, context).find { it.default }
	}

	/**
	 * getMapFromApp selects where the payload is read from, but the map list itself is always
	 * fetched remotely.
	 */
	suspend fun getDefaultMapData(getMapFromApp: Boolean, context: Context, venueId: String): MapData? {
		val defaultMap = getDefaultMap(venueId)
		val version = defaultMap?.let { MapDataUtils.getActiveMapVersion(it) }
		val mapId = defaultMap?.mapId
		return notifyMapDataCallback(getMapFromApp, context, venueId, mapId, defaultMap, version)
	}

	/**
	 * Every failure, including a missing asset or bad JSON, is printed and turned into null.
	 */
	suspend fun getLocalDefaultMapData(venueId: String, context: Context): MapData? {
		try {

			val defaultMap = getLocalDefaultMapObservableCopy(venueId, context) ?: return null
			val version = MapDataUtils.getActiveMapVersion(defaultMap)
			val mapId: String = defaultMap.mapId
			return notifyLocalMapDataCallback(venueId, mapId, defaultMap, version, context)
		} catch (e: Exception) {
			e.printStackTrace()
			return null
		}
	}

	private suspend fun notifyMapDataCallback(getMapFromApp: Boolean, context: Context, venueId: String, mapId: String?, currentMap: Te2MapInfo?, activeMapVersion: String?): MapData? {
		Log.d(TAG, "_xxx_notifyMapDataCallback: getMapFromApp = $getMapFromApp")
		val taskCompletionSource = TaskCompletionSource<MapData>()
		// Returns null without touching the task when the default map or its version could not be
		// resolved.
		if (mapId == null || activeMapVersion == null || currentMap == null) {
			return null
		}
		if (!getMapFromApp) {
			try {
				val mapDataPayload =
						getMapDataPayloadItem(venueId, mapId, activeMapVersion)
				// getMapDataPayloadItem already turns service errors into null, so a remote
				// failure surfaces here as the null branch and is then thrown to the caller as a
				// RuntimeException.
				when (mapDataPayload) {
					null -> taskCompletionSource.setException(RuntimeException(Exception()))
					else -> taskCompletionSource.setResult(MapDataUtils.buildMapData(currentMap, mapDataPayload))
				}
			} catch (e: Exception) {
				e.printStackTrace()
				taskCompletionSource.setException(
						RuntimeException(e))
			}
		} else {
			try {
				// On success the asset branch returns directly and never uses the task.
				val mapDataPayload: MapDataPayload = getLocalMapDataPayloadItem(venueId, mapId, activeMapVersion, context)
				return MapDataUtils.buildMapData(currentMap, mapDataPayload)
			} catch (ex: Exception) {
				// The wrapped Throwable carries the message and cause of ex rather than ex itself.
				taskCompletionSource.setException(
						RuntimeException(Throwable(ex.message, ex.cause)))
			}
		}
		// Both branches complete the task before this point, so the listener is invoked for an
		// already finished task and the coroutine resumes with its result or rethrows its
		// exception.
		val task = taskCompletionSource.task
		// Suspend until the task completes, resuming with its result or its exception
		return suspendCoroutine { continuation ->
			task.addOnCompleteListener {
				if (task.isSuccessful) {
					continuation.resume(task.result)
				} else {
					// A failed task always has an exception here, because failure only comes from
					// the setException calls above.
					continuation.resumeWithException(task.exception!!)
				}
			}
		}
	}

	private suspend fun notifyLocalMapDataCallback(venueId: String, mapId: String, mapInfo: Te2MapInfo, mapVersion: String, context: Context): MapData? {
		val mapDataPayloadItem = getLocalMapDataPayloadItem(venueId, mapId, mapVersion, context)
		return MapDataUtils.buildMapData(mapInfo, mapDataPayloadItem)
	}

	/**
	 * Unlike getMapDataPayloadItem, errors from the service call propagate to the caller.
	 */
	internal suspend fun getMapInfoList(venueId: String): List<Te2MapInfo> {
		val mapInfoService = tE2MapInfoClient.getMapInfoService()
		return mapInfoService.getMapInfoList(venueId)
	}

	internal suspend fun getLocalMapInfoList(venueId: String, context: Context): List<Te2MapInfo> {
		// Asset reads and Gson parsing block, so they run on the IO dispatcher.
		return withContext(Dispatchers.IO) {
			var reader: InputStreamReader? = null
			try {
				reader = InputStreamReader(context.assets.open(getLocalAllMapsUrl(venueId)))
				// Parse errors propagate out of withContext; only failures while closing are
				// swallowed below.
				val mapInfoList: List<Te2MapInfo> = GsonBuilder().create().fromJson(reader, mapListType)
				reader.close()
				mapInfoList
			} finally {
				if (reader != null) {
					try {
						reader.close()
					} catch (ex: IOException) {
						Log.e(TAG, "getLocalMapInfoList: ", ex)
					}
				}
			}
		}
	}

	/**
	 * A null mapVersion is passed to the service unchanged; any exception is printed and becomes
	 * null.
	 */
	internal suspend fun getMapDataPayloadItem(venueId: String, mapId: String, mapVersion: String?): MapDataPayload? {
		try {
			val mapInfoService = tE2MapInfoClient.getMapInfoService()
			return mapInfoService.getMapDataPayloadItem(venueId, mapId, mapVersion)
		} catch (e: Exception) {
			e.printStackTrace()
			return null
		}
	}

	/**
	 * Unlike the remote variant this never returns null on failure: a missing asset makes
	 * assets.open throw an IOException, which propagates.
	 */
	internal suspend fun getLocalMapDataPayloadItem(venueId: String, mapId: String, mapVersion: String, context: Context): MapDataPayload {
		return withContext(Dispatchers.IO, {
			var reader: InputStreamReader? = null
			try {
				// The path uses the version string exactly as given, so "3" and "03" name
				// different assets.
				reader = InputStreamReader(context.assets.open(getLocalMapDataUrl(venueId, mapId, mapVersion)))
				val gson = GsonBuilder().create()
				val mapServicesPayload = gson.fromJson(reader, MapDataPayload::class.java)
				reader.close()
				mapServicesPayload
			} finally {
				// The reader is null only when assets.open threw, in which case there is nothing
				// to close.
				if (reader != null) {
					try {
						reader.close()
					} catch (ex: IOException) {
						Log.e(TAG, "getLocalMapDataPayloadItem: ", ex)
					}

				}
			}
		})
	}
}
