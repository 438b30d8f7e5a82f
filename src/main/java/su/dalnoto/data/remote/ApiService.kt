package su.dalnoto.data.remote

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

import su.dalnoto.data.model.AuthResponse
import su.dalnoto.data.model.ChannelResponse
import su.dalnoto.data.model.ClearChannelResponse
import su.dalnoto.data.model.FcmTokenRequest
import su.dalnoto.data.model.FcmTokenResponse
import su.dalnoto.data.model.LoginRequest
import su.dalnoto.data.model.LoginResponse
import su.dalnoto.data.model.MessageResponse
import su.dalnoto.data.model.SendMessageRequest
import su.dalnoto.data.model.SendMessageResponse
import su.dalnoto.data.model.UpdateChannelReadResponse

/**
 * Each method is a suspend function that returns the parsed body. Paths have no leading
 * slash, so they resolve below the base URL, which must end in a slash. Every {name} placeholder
 * is filled from the argument tagged with the same "name" key; renaming only one side breaks the
 * call.
 */
interface ApiService {

    // Login
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    // FCM Token
    @POST("api/v1/auth/update-fcm")
    suspend fun sendFcmToken(@Body request: FcmTokenRequest): FcmTokenResponse

    // Channel List
    @GET("api/v1/channel/list")
    suspend fun getChannels(): ChannelResponse

    // Message List
    @GET("api/v1/channel/{name}/last-messages")
    suspend fun getMessages(@Path("name") channelName: String): MessageResponse

    // Channel Read
    @PUT("api/v1/channel/{name}/update-read")
    suspend fun updateChannelRead(@Path("name") channelName: String): UpdateChannelReadResponse

    // Channel Clear
    @DELETE("api/v1/channel/{name}/clear")
    suspend fun clearChannel(@Path("name") channelName: String): ClearChannelResponse

    // Message Send
    @POST("api/v1/channel/{name}/store-message")
    suspend fun sendMessage(@Path("name") channelName: String, @Body request: SendMessageRequest): SendMessageResponse

    // Pusher AUTH
    @FormUrlEncoded
    @POST("api/broadcasting/auth")
    suspend fun authChannel(
        @Field("channel_name") channelName: String,
        @Field("socket_id") socketId: String
    ): AuthResponse
}
