/*
 * Builds one Retrofit ApiService the first time the object is accessed, and every caller shares
 * it. Each request first passes through an interceptor that adds app, platform and bearer-token
 * headers, then through a logger that records full bodies. Responses are converted as plain
 * scalars when that fits, and otherwise as JSON with Gson.
 */
package com.privetro.lichvannien.model.api

import com.google.gson.GsonBuilder
import com.leo.palmistry.ai.LichVanNienApp
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import unnamed.SharedPrefs
import java.util.concurrent.TimeUnit

internal object ApiClient {
    val instance: ApiService

    private fun createRequestInterceptorClient(): OkHttpClient {
        val interceptor = Interceptor { chain ->
            val request = chain.request()
            val prefs = SharedPrefs.getDefaultPrefs(LichVanNienApp.instance)
            // The token is read from preferences on every request, so a token saved after startup
            // is used without rebuilding the client.
            val locToken = prefs.getString("ano_token", "")
            val newRequest = request.newBuilder()
                .header("app_name", "PalmistryAI")
                .header("os", "Android")
                .header("Authorization", "Bearer $locToken")
                .build()

            chain.proceed(newRequest)
        }

        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // BODY logs whole request and response bodies; the logger is added after the header
        // interceptor, so logged requests show the added headers.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Keep the bearer token out of the request log
        httpLoggingInterceptor.redactHeader("Authorization")


        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .build()

    }

    init {
        val builder = Retrofit.Builder()
        val gson = GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create()

        // The system property "palmistry.api.base_url" points the app at another backend.
        builder.baseUrl(System.getProperty("palmistry.api.base_url", "http://api.backend.example/api/v2/"))
        // Scalars is registered before Gson, and Retrofit uses the first factory that accepts a
        // type, so String bodies are sent and read as plain text rather than JSON.
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        val cli = createRequestInterceptorClient()
        builder.client(cli)
        val retrofit = builder.build()
        instance = retrofit.create(ApiService::class.java)
    }
}
