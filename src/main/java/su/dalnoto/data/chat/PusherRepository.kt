/*
 * Opens an OkHttp WebSocket to a Pusher-protocol server, subscribes to one channel and passes each
 * incoming "message.sent" event to the caller as a Message. Public channels are subscribed as soon
 * as the socket opens. Private channels wait for the server's connection_established event, which
 * carries the socket_id needed to fetch an auth signature through apiService on the given
 * coroutine scope before subscribing. connect replaces the stored socket reference, and disconnect
 * closes whichever socket was stored last and clears it.
 */
package su.dalnoto.data.chat

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import su.dalnoto.BuildConfig
import su.dalnoto.data.model.Channel
import su.dalnoto.data.model.ChannelType
import su.dalnoto.data.model.Message
import su.dalnoto.data.remote.RetrofitClient
import su.dalnoto.ui.channel.WelcomeActivity

class PusherRepository(private val context: Context, val scope: CoroutineScope) {
    val apiService = RetrofitClient.INSTANCE.create(context)
    /**
     * Holds the socket from the latest connect call; it is null before connecting and after
     * disconnect.
     */
    private var webSocket: WebSocket? = null
    private val client = OkHttpClient()

    fun connect(channel: Channel, onMessage: (Message) -> Unit) {
        // The URL is built from BuildConfig values plus fixed protocol query parameters, and the
        // handshake starts when newWebSocket is called below.
        val request = Request.Builder()
            .url("${BuildConfig.PUSHER_URL}app/${BuildConfig.PUSHER_APP_KEY}?protocol=7&client=android&version=1.0&cluster=ap2")
            .build()

        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.d("WS", "Connected to server")

                // Which subscribe path runs depends on Channel.type, which is PUBLIC only for a
                // channel named "pt".
                when (channel.type) {
                    ChannelType.PUBLIC -> {
                        // Public channel names follow the pattern "echo-<id>-channel" and need no
                        // auth field.
                        webSocket.send("""
                            {
                              "event": "pusher:subscribe",
                              "data": {
                                "channel": "echo-${channel.id}-channel"
                              }
                            }
                        """.trimIndent())
                        Log.d("WS", "Subscribed to public channel")
                    }
                    ChannelType.PRIVATE -> {
                        // Для приватного канала нужен socket_id
                        // Он придет в первом событии connection_established
                    }
                }
            }


            override fun onMessage(webSocket: WebSocket, text: String) {
                // Each frame is parsed as JSON with a required "event" key; a frame without that
                // key makes getString throw inside the listener.
                val json = JSONObject(text)
                val event = json.getString("event")

                if (event == "pusher:connection_established") {
                    // Pusher sends "data" as a JSON-encoded string rather than a nested object, so
                    // it is read as a string and parsed a second time.
                    val data = json.getString("data")
                    val socketId = JSONObject(data).getString("socket_id")

                    if (channel.type == ChannelType.PRIVATE) {
                        // The auth request is a network call, so it runs on the caller's scope
                        // instead of the socket callback thread; a failure is only logged and the
                        // channel stays unsubscribed.
                        scope.launch {
                            try {
                                val response = apiService.authChannel(
                                    channelName = "private-echo-${channel.id}-channel",
                                    socketId = socketId
                                )

                                // The channel name here must match the one passed to authChannel,
                                // because the returned signature is tied to that name and the
                                // socket id.
                                val subscribeMsg = """
                                    {
                                      "event": "pusher:subscribe",
                                      "data": {
                                        "channel": "private-echo-${channel.id}-channel",
                                        "auth": "${response.auth}"
                                      }
                                    }
                                """.trimIndent()

                                webSocket.send(subscribeMsg)
                                Log.d("WS", "Subscribed to private channel")
                            } catch (e: Exception) {
                                Log.e("WS_ERROR", "Auth failed", e)
                            }
                        }
                    }
                } else if (event == "message.sent") {
                    // As with connection_established, the payload arrives as a string and is
                    // parsed again; a missing user, message or datetime key throws.
                    val data = json.getString("data")
                    val msgObj = JSONObject(data)
                    val user = msgObj.getString("user")
                    val text = msgObj.getString("message")
                    val datetime = msgObj.getString("datetime")

                    // Live messages get a fixed id "0" and ip "0". Only user, text and
                    // datetime come from the event.
                    val message = Message(
                        id = "0",
                        user = user,
                        message = text,
                        ip = "0",
                        created = datetime
                    )

                    // The callback runs on OkHttp's listener thread, so a caller that updates UI
                    // has to switch threads itself.
                    onMessage(message)

                    WelcomeActivity.isForeground()
                } else {
                    // Other events, such as pings or subscription confirmations, are only logged.
                    Log.d("WS_SYSTEM", "Unhandled event: $event")
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // A failure is only logged, and webSocket still refers to the failed socket until
                // disconnect is called.
                Log.e("WS_ERROR", "Connection failed", t)
            }
        })
    }

    fun disconnect() {
        // 1000 is the WebSocket normal-closure status code.
        webSocket?.close(1000, "Repository closed")
        webSocket = null
    }
}
