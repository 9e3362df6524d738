/*
 * Builds the process-wide OkHttp client with a single interceptor that can redirect each request
 * before it is sent.
 */
package core

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The one HTTP client. When the system property telegramApiUrl is set, requests meant for
 * api.telegram.org go to that address instead, with the same path and body.
 */
val mClient: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
    val request = chain.request()
    // The property is read on every request. A value that is not a valid URL makes toHttpUrl
    // throw, and the call fails.
    val apiUrl = System.getProperty("telegramApiUrl")?.toHttpUrl()
    chain.proceed(
        if (apiUrl == null || request.url.host != "api.telegram.org") request
        else request.newBuilder().url(
            request.url.newBuilder().scheme(apiUrl.scheme).host(apiUrl.host).port(apiUrl.port).build()
        ).build()
    )
}.build()
