/*
 * Provides one shared HTTP client, JSON codec and session state, and turns the auth and node
 * endpoints into typed results. The init block vets the fixed base URL before anything else in the
 * object is used. Each call then builds an OkHttp request from baseUrl plus a path, sends it
 * through authorizedRequest on the IO dispatcher, and decodes the body with the lenient json
 * instance. Login and register put deviceId in the body, while refresh and the node calls send
 * authToken as a bearer header, so authToken must be set first. runCatching in every public call
 * turns network, missing-body and parse errors into a failed Result.
 */
package com.zalbenor.android.data.api

import android.util.Log
import com.zalbenor.android.vpn.model.NodesResponse
import com.zalbenor.android.vpn.model.SessionResponse
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object ApiClient {

    private const val API_BASE_URL = "https://app.backend.example/api"

    /**
     * Each request URL is this value followed by a path such as /v1/nodes; init sets it from the
     * checked constant.
     */
    @Volatile
    var baseUrl: String

    // Refuses to start with a base URL that is unusable for a release build.
    init {
        // URI throws on a malformed string; runCatching maps that to null so the error surfaces as
        // an IllegalStateException quoting the value.
        val uri = runCatching { URI(API_BASE_URL) }.getOrNull()
            ?: throw IllegalStateException("Release API_BASE_URL is not a valid URI: '$API_BASE_URL'")
        val scheme = uri.scheme?.lowercase()
        // A URI without a host gives null here, which is mapped to empty so the check below
        // rejects it.
        val host = uri.host?.lowercase().orEmpty()
        check(scheme == "https") { "Release API_BASE_URL must be https://, got: '$API_BASE_URL'" }
        check(host.isNotEmpty()) { "Release API_BASE_URL host is empty: '$API_BASE_URL'" }
        check(host !in setOf("localhost", "127.0.0.1", "10.0.2.2", "::1", "0.0.0.0")) {
            "Release API_BASE_URL must not use loopback: '$API_BASE_URL'"
        }
        // The suffix test needs the leading dot, so api.example.com fails while myexample.com
        // passes.
        check(host != "example.com" && !host.endsWith(".example.com")) {
            "Release API_BASE_URL must not use example.com: '$API_BASE_URL'"
        }
        Log.i("ApiClient", "Release API base URL accepted: $API_BASE_URL")
        baseUrl = API_BASE_URL
    }

    /**
     * Response fields that the serializers do not declare are skipped instead of failing the
     * decode.
     */
    val json = kotlinx.serialization.json.Json {
        ignoreUnknownKeys = true
    }

    @JvmField
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    @Volatile
    var deviceId = ""
    /**
     * Read when each request is built, so a new token affects only requests built after it is set.
     */
    @Volatile
    var authToken = ""

    @Volatile
    @JvmField
    var lastSyncTime = 0L

    @Volatile
    @JvmField
    var listener: (() -> Unit)? = null

    /**
     * allowRefresh is false for login and register and true for the calls that send a bearer
     * token.
     */
    private suspend fun authorizedRequest(request: Request, allowRefresh: Boolean = false): Response =
        withContext(Dispatchers.IO) {
            AuthorizedRequestLambda(request, allowRefresh, null).invokeSuspend(Unit) as Response
        }

    @JvmName("requestSession")
    suspend fun requestSession(path: String, login: String, password: String): Result<SessionResponse> =
        runCatching {
            // Only the login is trimmed; the password is sent exactly as typed, including any
            // spaces.
            val body = AccountRequest(login.trim(), password, deviceId, "android", "1.0.0")
                .let { json.encodeToString(AccountRequest.serializer(), it) }

            val request = Request.Builder()
                .url("$baseUrl$path")
                .post(body.toRequestBody(jsonMediaType))
                .build()

            val response = authorizedRequest(request)
            // A null body throws at !!, which runCatching reports as a failure.
            json.decodeFromString(SessionResponse.serializer(), response.body!!.string())
        }

    @JvmName("login")
    suspend fun login(login: String, password: String): Result<SessionResponse> =
        requestSession("/v1/auth/login", login, password)

    @JvmName("register")
    suspend fun register(login: String, password: String): Result<SessionResponse> =
        requestSession("/v1/auth/register", login, password)

    /** A new token for the session in authToken. */
    suspend fun refreshSession(): Result<SessionResponse> =
        runCatching {
            val request = Request.Builder()
                .url("$baseUrl/v1/auth/refresh")
                .header("Authorization", "Bearer $authToken")
                .post(ByteArray(0).toRequestBody(jsonMediaType))
                .build()
            json.decodeFromString(SessionResponse.serializer(), authorizedRequest(request, allowRefresh = true).body!!.string())
        }

    @JvmName("fetchNodeCredential")
    suspend fun fetchNodeCredential(id: String): Result<NodeCredentialResponse> =
        runCatching {
            val request = Request.Builder()
                .url("$baseUrl/v1/nodes/$id/credential")
                .header("Authorization", "Bearer $authToken")
                .build()
            val response = authorizedRequest(request, allowRefresh = true)
            json.decodeFromString(NodeCredentialResponse.serializer(), response.body!!.string())
        }

    @JvmName("fetchNodes")
    suspend fun fetchNodes() =
        runCatching {
            val request = Request.Builder()
                .url("$baseUrl/v1/nodes")
                .header("Authorization", "Bearer $authToken")
                .build()
            json.decodeFromString(NodesResponse.serializer(), authorizedRequest(request, allowRefresh = true).body!!.string()).nodes
        }

}
