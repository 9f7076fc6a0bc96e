// Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback that
// serves every endpoint of ApiService in the JSON shapes the app's models read ({"data", "meta"}).
// Tokens are the ones it hands out; the question groups, results, ad config and reading texts come
// from the data files in stubs/data; the reading's contours are derived from the uploaded photo.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BackendServer private constructor(private val server: HttpServer) {
    private val gson = Gson()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val uploads: File = Files.createTempDirectory("backend-uploads").toFile()
    /** Uploaded paths, and whether a process request has already been answered "not ready". */
    private val processed = ConcurrentHashMap<String, Boolean>()

    /** Set by a test's own call: the token service is down and answers 503. */
    @Volatile var tokenServiceDown = false

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/v2/"

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.removePrefix("/api/v2/")
            val post = exchange.requestMethod == "POST"
            if (path == "app/auth/generate_anonymous_token" && post) {
                if (tokenServiceDown) return reply(exchange, 503, null, 503, "Service unavailable")
                val token = UUID.randomUUID().toString()
                tokens.add(token)
                return reply(exchange, 200, gson.toJsonTree(mapOf("token" to token)))
            }
            val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            if (bearer == null || bearer !in tokens) return reply(exchange, 401, null, 401, "Unauthorized")
            when {
                path == "app/config/palmistry/public" && !post -> reply(exchange, 200, data("config.json"))
                path == "v1/palmistery/" && !post -> reply(exchange, 200, data("palm_test.json")["groups"])
                path == "v1/palmistery/" && post -> reply(exchange, 200, palmTestResults(body(exchange)))
                path == "palmistry/medias/photos" && post -> upload(exchange)
                path == "palmistry/palm/process" && post -> process(exchange)
                else -> reply(exchange, 404, null, 404, "Not found")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, 500, null, 500, e.toString())
        }
    }

    /** One result text for each "|"-separated value in "data" that has one. */
    private fun palmTestResults(body: ByteArray): JsonElement {
        val json = JsonParser.parseString(String(body)).asJsonObject
        // org.json's JSONObject reaches Gson as its field "nameValuePairs".
        val fields = json.getAsJsonObject("nameValuePairs") ?: json
        val results = data("palm_test.json").getAsJsonObject("results")
        val answer = JsonObject()
        fields.get("data")?.asString.orEmpty().split("|").filter { results.has(it) }
            .forEach { answer.add(it, results.get(it)) }
        return answer
    }

    private fun upload(exchange: HttpExchange) {
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val file = Multipart.part(body(exchange), type.substringAfter("boundary="), "file_data")
            ?: return reply(exchange, 400, null, 400, "No file_data part")
        val name = "${UUID.randomUUID()}-${file.first}"
        File(uploads, name).writeBytes(file.second)
        processed[name] = false
        reply(exchange, 200, gson.toJsonTree(mapOf("local_path" to name)))
    }

    /** The first request for a path answers "not ready" (meta.code 1), the next the reading. */
    private fun process(exchange: HttpExchange) {
        val path = JsonParser.parseString(String(body(exchange))).asJsonObject.get("path")?.asString
        val answered = path?.let { processed[it] } ?: return reply(exchange, 404, null, 404, "Unknown path")
        if (!answered) {
            processed[path] = true
            return reply(exchange, 200, null, 1, "Not ready")
        }
        val reading = PalmReader(data("reading.json")).read(File(uploads, path), path)
        reply(exchange, 200, reading)
    }

    private fun data(name: String): JsonObject =
        JsonParser.parseString(javaClass.getResource("/stubs/$name")!!.readText()).asJsonObject

    private fun body(exchange: HttpExchange): ByteArray = exchange.requestBody.use { it.readBytes() }

    private fun reply(exchange: HttpExchange, status: Int, data: JsonElement?, code: Int = 0, message: String = "OK") {
        val envelope = JsonObject()
        envelope.add("data", data)
        envelope.add("meta", gson.toJsonTree(mapOf("code" to code, "message" to message)))
        val bytes = gson.toJson(envelope).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts on a free loopback port. */
        fun start(): BackendServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val backend = BackendServer(http)
            http.createContext("/api/v2/") { backend.handle(it) }
            http.start()
            return backend
        }
    }
}

/** Reads one named part of a multipart/form-data body: its file name and bytes. */
internal object Multipart {
    fun part(body: ByteArray, boundary: String, name: String): Pair<String, ByteArray>? {
        val delimiter = "--$boundary".toByteArray()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            val next = indexOf(body, delimiter, start + delimiter.size)
            if (headersEnd < 0 || next < 0) return null
            val headers = String(body, start, headersEnd - start)
            if ("name=\"$name\"" in headers) {
                val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: name
                // The part's bytes end with the CRLF before the next delimiter.
                return fileName to body.copyOfRange(headersEnd + 4, next - 2)
            }
            start = next
        }
        return null
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..haystack.size - needle.size) {
            for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }
}
