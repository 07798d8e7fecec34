/*
 * Declares four GET endpoints as Retrofit calls, each yielding one RxJava Single parsed from JSON
 * by Gson. create builds one OkHttp client whose interceptor sees every response before Retrofit
 * turns it into a result or an error.
 */
package code.network.api

import code.data.database.user.User
import code.data.database.userAnswer.UserAnswerWrapper
import code.utils.Tools
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface Api {

    @GET("friends")
    fun getFriends(): Single<List<User>>

    @GET("guests")
    fun getGuests(): Single<List<User>>

    @GET("answers")
    fun getAnswers(): Single<List<UserAnswerWrapper>>

    @GET("notifications")
    fun getNotifications(): Single<List<String>>

    companion object {
        // The interceptor still returns the 401 response, so the calling Single also fails with
        // Retrofit's HTTP error.
        fun create(baseUrl: String): Api {
            // A 401 means that the session is no longer valid: global error 1 logs out.
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    chain.proceed(chain.request()).also { if (it.code() == 401) Tools.getGlobalError().postValue(1) }
                }
                .build()
            // Retrofit needs a base URL ending in a slash for relative paths such as friends to
            // resolve under it.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api::class.java)
        }
    }
}
