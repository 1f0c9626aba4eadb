package com.renvodex.te2.core.service

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.network.BaseModuleConfig
import java.util.concurrent.Executor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import stubserver.coreRoutes

/**
 * A venue's POI menus through PoiMenuRepository, which enqueues PoiMenuWorker on WorkManager and
 * completes its Task from the worker's result; a failed fetch completes the Task with an error.
 */
@RunWith(RobolectricTestRunner::class)
class PoiMenuTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        val application: Application = RuntimeEnvironment.getApplication()
        CoreModule.init(application, BaseModuleConfig(application, CacheConfiguration(true, true),
                appId = "te2-refapp", baseUrl = "http://127.0.0.1:8765/app/", appUserId = "user-1",
                username = "refapp", password = "refapp", venueId = "TE2_PARK"))
        // The device is online: the worker needs a connected network, which WorkManager takes as validated.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // WorkManager as the app's, with its work run on the calling thread (a fresh one per test).
        val direct = Executor { it.run() }
        val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(application, configuration,
                WorkManagerTaskExecutor(configuration.taskExecutor), true))
        PoiMenuRepository.clear()
        server = StubServer(folder.root).apply { coreRoutes() }.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun menusAreFetchedByTheWorker() {
        folder.newFolder("app", "venues", "TE2_PARK")
        folder.newFile("app/venues/TE2_PARK/poi-menus.json").writeText("""[{"id":"cafe-1","label":"Lakeside Cafe",
            "menus":[{"rules":[{"startTime":"10:00","endTime":"18:00","recur":{"freq":"WEEKLY","byDay":["SA","SU"]}}]}]}]""")

        val menus = finished(PoiMenuRepository.getPoiMenus("TE2_PARK")).result!!

        assertEquals(listOf("cafe-1"), menus.map { it.id })
        assertEquals("Lakeside Cafe", menus[0].label)
        assertEquals(listOf("SA", "SU"), menus[0].menus!![0].rules[0].recur!!.byDay)
        assertTrue(server.log.single().startsWith("GET /app/venues/TE2_PARK/poi-menus"))
        assertTrue(!PoiMenuRepository.needFetchPoiMenuData("TE2_PARK"))
        // the cache holds this venue's menus, so another venue's are fetched
        assertTrue(PoiMenuRepository.needFetchPoiMenuData("SKI_RESORT"))
    }

    @Test
    fun failedFetchCompletesTheTask() {
        val task = finished(PoiMenuRepository.getPoiMenus("NO_SUCH_PARK"))

        assertNotNull(task.exception)
        assertEquals(1, server.log.size)
        assertTrue(PoiMenuRepository.needFetchPoiMenuData("NO_SUCH_PARK"))
    }

    /** The worker runs on a coroutine and posts to the main looper: run the looper until the Task is done. */
    private fun <T> finished(task: Task<T>): Task<T> {
        val deadline = System.currentTimeMillis() + 10_000
        while (!task.isComplete && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("the task did not complete", task.isComplete)
        return task
    }
}
