/*
 * Declares the backend endpoints as Retrofit calls relative to the base URL set in ApiClient, each
 * wrapping its payload in DataResponse. Callers get Call objects and must execute or enqueue them
 * themselves, with results parsed by the converters ApiClient registers.
 */
package com.privetro.lichvannien.model.api

import com.google.gson.JsonObject
import com.privetro.lichvannien.model.Config
import com.privetro.lichvannien.model.DataResponse
import com.privetro.lichvannien.model.PalmistryRes
import com.privetro.lichvannien.model.Token
import com.privetro.lichvannien.model.UploadRes
import okhttp3.MultipartBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import unnamed.PalmTestItem

interface ApiService {

    @POST("app/auth/generate_anonymous_token")
    fun getAnonymousToken(@Body requestModel: JsonObject): Call<DataResponse<Token>>

    @GET("app/config/palmistry/public")
    fun getConfig(): Call<DataResponse<Config>>

    /**
     * The query string is fixed in the path, so every call sends the same lang and token values.
     */
    @GET("v1/palmistery/?lang=vi&token=YOUR_API_TOKEN")
    fun getPalmTest() :  Call<DataResponse<MutableList<PalmTestItem>>>

    @POST("v1/palmistery/?lang=vi&token=YOUR_API_TOKEN")
    fun  postPalmTest(@Body params: JSONObject): Call<DataResponse<HashMap<String, String>>>

    @POST("palmistry/palm/process")
    fun processPhoto(@Body params: JsonObject): Call<DataResponse<PalmistryRes>>

    /**
     * The photo travels as a single form part, while user_id and device_id are sent in the URL
     * query.
     */
    @Multipart
    @POST("palmistry/medias/photos")
    fun uploadPhoto(@Part params: MultipartBody.Part , @Query("user_id") userId: Int , @Query("device_id") deiceId: String): Call<DataResponse<UploadRes>>

}
