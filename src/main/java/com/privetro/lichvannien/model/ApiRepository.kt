/*
 * Wraps the asynchronous Retrofit calls of ApiClient.instance in callbacks that receive a success
 * flag and the parsed DataResponse body. A network failure, a null response or a non-2xx status
 * all give (false, null). The palm test, photo processing and photo upload calls also watch for
 * HTTP 401. On a 401 they fetch a new anonymous token through invokeFeatchAnoToken, store it in
 * SharedPrefs under "ano_token" and on LichVanNienApp.instance, and then repeat the request once
 * with refresh turned off. The shared repository comes from getInstance, which the token refresh
 * also goes through.
 */
package com.privetro.lichvannien.model

import com.google.gson.JsonObject
import com.leo.palmistry.ai.LichVanNienApp
import com.privetro.lichvannien.model.api.ApiClient
import com.privetro.lichvannien.model.api.ApiService
import java.io.File
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.PalmTestItem
import unnamed.SharedPrefs

//Remote source
class ApiRepository {

    /**
     * Posts a JSON body with a single "app_key" property to get an anonymous token. It has no 401
     * handling of its own, so the refresh in invokeFeatchAnoToken can never start a further
     * refresh.
     */
    fun getAnoToken(onResult: (success: Boolean, data: DataResponse<Token>?) -> Unit) {

        val requestBody = JsonObject().apply {
            addProperty(
                "app_key",
                "YOUR_APP_KEY"
            )
        }

        ApiClient.instance.getAnonymousToken(requestBody).enqueue(object :
            Callback<DataResponse<Token>> {
            override fun onFailure(data: Call<DataResponse<Token>>, e: Throwable?) {
                e?.printStackTrace()
                onResult.invoke(false, null)
            }

            override fun onResponse(data: Call<DataResponse<Token>>, response: Response<DataResponse<Token>>?) {
                if (response != null && response.isSuccessful) {
                    onResult.invoke(true, response.body()!!)
                } else {
                    onResult.invoke(false, null)
                }
            }
        })
    }

    /**
     * Sends no body and does no token refresh, so an expired token here is reported as a plain
     * (false, null).
     */
    fun getConfig(onResult: (success: Boolean, data: DataResponse<Config>?) -> Unit) {
        ApiClient.instance.getConfig().enqueue(object : Callback<DataResponse<Config>> {
            override fun onFailure(data: Call<DataResponse<Config>>, e: Throwable?) {
                e?.printStackTrace()
                onResult.invoke(false, null)
            }

            override fun onResponse(data: Call<DataResponse<Config>>, response: Response<DataResponse<Config>>?) {
                if (response != null && response.isSuccessful) {
                    onResult.invoke(true, response.body()!!)
                } else {
                    onResult.invoke(false, null)
                }
            }
        })
    }

    /**
     * autoRefreshToken defaults to true for ordinary callers and is set to false only by the retry
     * below.
     */
    fun getPalmTest(autoRefreshToken: Boolean = true, onResult: (success: Boolean, data: DataResponse<MutableList<PalmTestItem>>?) -> Unit) {
        ApiClient.instance.getPalmTest().enqueue(object :
            Callback<DataResponse<MutableList<PalmTestItem>>> {
            // Unlike getConfig and processPhoto, the throwable is not printed here, so the caller
            // sees only (false, null).
            override fun onFailure(data: Call<DataResponse<MutableList<PalmTestItem>>>, e: Throwable?) {
                onResult.invoke(false, null)
            }

            override fun onResponse(
                    data: Call<DataResponse<MutableList<PalmTestItem>>>,
                    response: Response<DataResponse<MutableList<PalmTestItem>>>?
            ) {
                // A 401 starts a token refresh that ends in one fresh getPalmTest call, which
                // reports through onResult; a second 401 falls through to the failure branch.
                if (autoRefreshToken && response != null && response.code() == 401) {
                    invokeFeatchAnoToken({ onResult.invoke(false, null) }) {
                        getPalmTest(false, onResult)
                    }
                } else if (response != null && response.isSuccessful) {
                    onResult.invoke(true, response.body()!!)
                } else {
                    onResult.invoke(false, null)
                }
            }
        })
    }

    /**
     * onCallback runs only when the token fetch succeeds; if it fails, onFailure runs instead.
     */
    fun invokeFeatchAnoToken(onFailure: () -> Unit, onCallback: () -> Unit) {
        // Goes through getInstance rather than this. On success, the token is written to
        // preferences and to LichVanNienApp.instance.anoToken before onCallback starts the
        // repeated request.
        getInstance().getAnoToken { success, data ->
            if (success) {
                SharedPrefs.putValue(
                    SharedPrefs.getDefaultPrefs(LichVanNienApp.instance),
                    "ano_token",
                    data?.data?.token
                )
                LichVanNienApp.instance.anoToken = data?.data?.token!!
                onCallback.invoke()
            } else {
                onFailure.invoke()
            }
        }
    }

    /**
     * Sends the JSONObject unchanged and has no 401 refresh, so an expired token shows up as an
     * ordinary failure.
     */
    fun postPalmTest(body: JSONObject, onResult: (success: Boolean, data: DataResponse<HashMap<String, String>>?) -> Unit) {
        ApiClient.instance.postPalmTest(body).enqueue(object :
            Callback<DataResponse<HashMap<String, String>>> {
            override fun onFailure(data: Call<DataResponse<HashMap<String, String>>>, e: Throwable?) {
                onResult.invoke(false, null)
            }

            override fun onResponse(
                data: Call<DataResponse<HashMap<String, String>>>,
                response: Response<DataResponse<HashMap<String, String>>>?
            ) {
                if (response != null && response.isSuccessful) {
                    onResult.invoke(true, response.body()!!)
                } else {
                    onResult.invoke(false, null)
                }
            }
        })
    }
    /**
     * onResult is the second parameter and autoRefreshToken the last. Because onResult is not the
     * last parameter, callers cannot use trailing-lambda syntax and must pass it inside the
     * parentheses.
     */
    fun processPhoto(body: JsonObject, onResult: (success: Boolean, data: DataResponse<PalmistryRes>?) -> Unit, autoRefreshToken: Boolean = true) {
        ApiClient.instance.processPhoto(body).enqueue(object : Callback<DataResponse<PalmistryRes>> {
            override fun onFailure(data: Call<DataResponse<PalmistryRes>>, e: Throwable?) {
                e?.printStackTrace()
                onResult.invoke(false, null)
            }

            override fun onResponse(data: Call<DataResponse<PalmistryRes>>, response: Response<DataResponse<PalmistryRes>>?) {
                if (autoRefreshToken && response != null && response.code() == 401) {
                    invokeFeatchAnoToken({ onResult.invoke(false, null) }) {
                        // The repeated call reuses the same JsonObject and callback, with refresh
                        // disabled so at most two requests are made.
                        processPhoto(body, onResult, false)
                    }
                } else if (response != null && response.isSuccessful) {
                    onResult.invoke(true, response.body()!!)
                } else {
                    onResult.invoke(false, null)
                }
            }
        })
    }

    /**
     * Builds one multipart part named "file_data" that carries the file's own name. user_id and
     * device_id go to ApiService.uploadPhoto as separate arguments.
     */
    fun uploadPhoto(path: String, user_id: Int, device_id: String, onResult: (success: Boolean, data: DataResponse<UploadRes>?) -> Unit, autoRefreshToken: Boolean = true) {
        val file = File(path)
        // The file is not read at this point. OkHttp reads it only when the request body is
        // written, so a missing or unreadable path ends in onFailure rather than an exception
        // thrown from this method.
        val fBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val profileImage = MultipartBody.Part.createFormData("file_data", file.name, fBody)

        val apiService: ApiService = ApiClient.instance
        val call: Call<DataResponse<UploadRes>> = apiService.uploadPhoto(profileImage, user_id, device_id)
        call.enqueue(object: Callback<DataResponse<UploadRes>> {
            override fun onFailure(data: Call<DataResponse<UploadRes>>, e: Throwable?) {
                e?.printStackTrace()
                onResult.invoke(false, null)
            }

            override fun onResponse(data: Call<DataResponse<UploadRes>>, response: Response<DataResponse<UploadRes>>?) {
                if (autoRefreshToken && response != null && response.code() == 401) {
                    invokeFeatchAnoToken({ onResult.invoke(false, null) }) {
                        // The retry rebuilds the File and multipart part from path, so the file
                        // must still exist when the refreshed token arrives.
                        uploadPhoto(path, user_id, device_id, onResult, false)
                    }
                } else if (response != null && response.isSuccessful) {
                    onResult.invoke(true, response.body()!!)
                } else {
                    onResult.invoke(false, null)
                }
            }

        })
    }

    companion object {
        /**
         * Set by the first getInstance call and returned on every later call. The class has no
         * fields, so every instance behaves the same.
         */
        private var INSTANCE: ApiRepository? = null
        fun getInstance(): ApiRepository {
            return INSTANCE ?: ApiRepository().apply {
                INSTANCE = this
            }
        }
    }
}
