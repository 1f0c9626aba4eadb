/*
 * Stand-in for the park's servers (venue content, POIs, events, messages, identity, tickets, commerce,
 * queueing…). Not the real service: one small HTTP server on 127.0.0.1 that serves the paths of the
 * app's Retrofit interfaces from JSON files in a data folder, and keeps in memory what the app writes.
 *
 * - GET  /a/b      -> what the app last wrote to /a/b, else <data>/a/b.json, else 404
 * - PUT  /a/b      -> stores the body under /a/b and returns it
 * - POST /a/b      -> a route registered for it, else appends the body (with an "id") to the list at /a/b
 * - DELETE /a/b    -> removes /a/b, or the item with that id from its parent list
 * Routes with their own rules (tokens, orders…) are registered with [route].
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class StubServer(private val dataDir: File, val port: Int = DEFAULT_PORT) {

    class Request(val method: String, val path: String, val query: Map<String, String>,
                  val headers: Map<String, String>, val body: String, val match: MatchResult)

    class Reply(val status: Int, val body: String, val headers: Map<String, String> = emptyMap(),
                val bytes: ByteArray = body.toByteArray())

    private class Route(val method: String, val pattern: Regex, val handler: (Request) -> Reply)

    private val written = ConcurrentHashMap<String, String>()
    private val routes = mutableListOf<Route>()
    private val ids = AtomicLong(1000)
    private var server: HttpServer? = null

    /** Everything the app sent, newest last: "METHOD /path body"; tests read it while the server writes it. */
    val log: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    fun route(method: String, pattern: String, handler: (Request) -> Reply) {
        routes += Route(method, Regex(pattern), handler)
    }

    /** Waits (up to ten minutes) while another process on this machine holds the port. */
    fun start(): StubServer {
        val deadline = System.currentTimeMillis() + 600_000
        var s: HttpServer
        while (true) {
            try {
                s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
                break
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(50)
            }
        }
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The stored document at [path]: what the app wrote, else the data file. */
    fun read(path: String): String? = written[normalise(path)] ?: file(path)?.readText()

    fun write(path: String, json: String) {
        written[normalise(path)] = json
    }

    fun nextId(): Long = ids.incrementAndGet()

    /** The file at [path] in the data folder as it is (images), or null. */
    fun dataFile(path: String): File? = File(dataDir, path.trim('/')).takeIf { it.isFile }

    private fun file(path: String): File? =
        File(dataDir, normalise(path).trim('/') + ".json").takeIf { it.isFile }

    private fun normalise(path: String) = "/" + path.trim('/')

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val method = exchange.requestMethod
            val path = normalise(exchange.requestURI.path)
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            log += "$method $path $body".trim()
            val route = routes.firstNotNullOfOrNull { r ->
                if (r.method == method) r.pattern.matchEntire(path)?.let { r to it } else null
            }
            if (route != null) {
                route.first.handler(Request(method, path, query, headers, body, route.second))
            } else {
                generic(method, path, body)
            }
        } catch (e: Exception) {
            Reply(500, JSONObject().put("message", e.toString()).toString())
        }
        val bytes = reply.bytes
        if ("Content-Type" !in reply.headers) exchange.responseHeaders.add("Content-Type", "application/json")
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun generic(method: String, path: String, body: String): Reply = when (method) {
        "GET" -> read(path)?.let { Reply(200, it) } ?: notFound(path)
        "PUT" -> {
            write(path, body)
            Reply(200, body.ifEmpty { "{}" })
        }
        "POST" -> {
            val list = read(path)?.let { JSONArray(it) } ?: JSONArray()
            val item = if (body.trimStart().startsWith("{")) JSONObject(body) else JSONObject()
            if (!item.has("id")) item.put("id", nextId())
            list.put(item)
            write(path, list.toString())
            Reply(200, item.toString())
        }
        "DELETE" -> delete(path)
        else -> Reply(405, "")
    }

    private fun delete(path: String): Reply {
        if (written.remove(path) != null) return Reply(200, "")
        val parent = path.substringBeforeLast('/')
        val id = path.substringAfterLast('/')
        val list = read(parent)?.takeIf { it.trimStart().startsWith("[") }?.let { JSONArray(it) } ?: return notFound(path)
        val kept = JSONArray()
        var found = false
        for (i in 0 until list.length()) {
            val item = list.optJSONObject(i)
            if (item != null && item.opt("id")?.toString() == id) found = true else kept.put(list.get(i))
        }
        if (!found) return notFound(path)
        write(parent, kept.toString())
        return Reply(200, "")
    }

    private fun notFound(path: String) = Reply(404, JSONObject().put("message", "Not found: $path").toString())

    companion object {
        const val DEFAULT_PORT = 8765
    }
}
