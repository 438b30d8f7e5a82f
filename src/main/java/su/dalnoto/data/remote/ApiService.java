package su.dalnoto.data.remote;

import O2.d_2;

import r3.a_2;
import r3.b_2;
import r3.c_2;
import r3.e_2;
import r3.f_2;
import r3.o_2;
import r3.p_2;
import r3.s_2;

import su.dalnoto.data.model.AuthResponse;
import su.dalnoto.data.model.ChannelResponse;
import su.dalnoto.data.model.ClearChannelResponse;
import su.dalnoto.data.model.FcmTokenRequest;
import su.dalnoto.data.model.FcmTokenResponse;
import su.dalnoto.data.model.LoginRequest;
import su.dalnoto.data.model.LoginResponse;
import su.dalnoto.data.model.MessageResponse;
import su.dalnoto.data.model.SendMessageRequest;
import su.dalnoto.data.model.SendMessageResponse;
import su.dalnoto.data.model.UpdateChannelReadResponse;

/**
 * Each method hands its result to its last parameter and returns Object. Paths have no leading
 * slash, so they resolve below the base URL, which must end in a slash. Every {name} placeholder
 * is filled from the argument tagged with the same "name" key; renaming only one side breaks the
 * call.
 */
public interface ApiService {

    // Login
    @o_2("api/v1/auth/login")
    Object login(@a_2 LoginRequest request, d_2<? super LoginResponse> continuation);

    // FCM Token
    @o_2("api/v1/auth/update-fcm")
    Object sendFcmToken(@a_2 FcmTokenRequest request, d_2<? super FcmTokenResponse> continuation);

    // Channel List
    @f_2("api/v1/channel/list")
    Object getChannels(d_2<? super ChannelResponse> continuation);

    // Message List
    @f_2("api/v1/channel/{name}/last-messages")
    Object getMessages(@s_2("name") String channelName, d_2<? super MessageResponse> continuation);

    // Channel Read
    @p_2("api/v1/channel/{name}/update-read")
    Object updateChannelRead(@s_2("name") String channelName, d_2<? super UpdateChannelReadResponse> continuation);

    // Channel Clear
    @b_2("api/v1/channel/{name}/clear")
    Object clearChannel(@s_2("name") String channelName, d_2<? super ClearChannelResponse> continuation);

    // Message Send
    @o_2("api/v1/channel/{name}/store-message")
    Object sendMessage(@s_2("name") String channelName, @a_2 SendMessageRequest request, d_2<? super SendMessageResponse> continuation);

    // Pusher AUTH
    @e_2
    @o_2("api/broadcasting/auth")
    Object authChannel(
        @c_2("channel_name") String channelName,
        @c_2("socket_id") String socketId,
        d_2<? super AuthResponse> continuation
    );
}
