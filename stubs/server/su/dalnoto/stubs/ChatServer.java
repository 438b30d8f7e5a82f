/*
 * Stand-in for the chat API server and its Pusher-protocol socket server, which can't be had here.
 * One okhttp MockWebServer on 127.0.0.1 serves the REST calls the app makes and upgrades
 * /app/<key> to a WebSocket. Users come from stubs/users.json; channels and messages live in
 * memory, with the public channel "pt" and private channels owned by seeded users.
 */
package su.dalnoto.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ChatServer extends Dispatcher implements Closeable {
    public static final String PUBLIC_CHANNEL_ID = "11aecd74-97f4-11f1-aa1c-f17269b44f6d";
    private static final int GUEST_ID = 2;
    private static final Pattern CHANNEL_CALL = Pattern.compile("/api/v1/channel/([^/]+)/([a-z-]+)");
    private static final Pattern SOCKET_CHANNEL = Pattern.compile("(private-)?echo-(.+)-channel");

    public static final class User {
        int id;
        String name;
        String email;
        String password;
    }

    private static final class Message {
        String id;
        String user;
        String message;
        String ip;
        String created;
        transient long time;
    }

    private static final class Channel {
        final String id;
        final int ownerId;
        final String name;
        final String created;
        final List<Message> messages = new ArrayList<>();

        Channel(String id, int ownerId, String name, String created) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.created = created;
        }
    }

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final String appKey;
    private final InetAddress host;
    private final byte[] appSecret = new byte[32];
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> readTimes = new ConcurrentHashMap<>();
    private final Map<Integer, String> fcmTokens = new ConcurrentHashMap<>();
    private final Map<String, Set<WebSocket>> subscribers = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    /**
     * Starts the server at the host and port of baseUrl, with the users of usersFile; sockets
     * are opened with appKey.
     */
    public ChatServer(String baseUrl, String appKey, Path usersFile) throws IOException {
        this.appKey = appKey;
        new SecureRandom().nextBytes(appSecret);
        for (User user : gson.<List<User>>fromJson(Files.readString(usersFile), new TypeToken<List<User>>() {}.getType())) {
            users.put(user.id, user);
        }
        String created = now();
        addChannel(new Channel(PUBLIC_CHANNEL_ID, GUEST_ID, "pt", created));
        for (User user : users.values()) {
            if (user.id != GUEST_ID) {
                String name = user.name.toLowerCase().replace(' ', '-') + "-room";
                addChannel(new Channel(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString(), user.id, name, created));
            }
        }
        server.setDispatcher(this);
        HttpUrl url = HttpUrl.get(baseUrl);
        host = InetAddress.getByName(url.host());
        server.start(host, url.port());
    }

    /** The FCM token that a user last sent, or null. */
    public String fcmToken(int userId) {
        return fcmTokens.get(userId);
    }

    /** Whether a socket listens to the Pusher channel of that name. */
    public boolean hasSubscriber(String socketChannel) {
        return !subscribers.getOrDefault(socketChannel, Set.of()).isEmpty();
    }

    /** When a user last marked a channel read, or null. */
    public Long lastRead(int userId, String channelName) {
        return readTimes.get(userId + "/" + channelName);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        try {
            if (path.startsWith("/app/")) {
                return openSocket(path.substring("/app/".length()));
            }
            if (path.equals("/api/v1/auth/login") && request.getMethod().equals("POST")) {
                return login(gson.fromJson(request.getBody().readUtf8(), JsonObject.class));
            }
            if (request.getHeader("X-User-Id") == null || request.getHeader("X-Signature") == null) {
                return error(401, "Unsigned request");
            }
            String authorization = request.getHeader("Authorization");
            Integer userId = authorization == null ? Integer.valueOf(GUEST_ID)
                    : tokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (userId == null) {
                return error(401, "Unknown token");
            }
            synchronized (this) {
                return route(request, path, userId);
            }
        } catch (RuntimeException e) {
            return error(400, "Bad request: " + e.getMessage());
        }
    }

    private MockResponse route(RecordedRequest request, String path, int userId) {
        String method = request.getMethod();
        if (path.equals("/api/v1/channel/list") && method.equals("GET")) {
            return channelList(userId);
        }
        if (path.equals("/api/v1/auth/update-fcm") && method.equals("POST")) {
            fcmTokens.put(userId, gson.fromJson(request.getBody().readUtf8(), JsonObject.class).get("token").getAsString());
            return json(Map.of("success", true));
        }
        if (path.equals("/api/broadcasting/auth") && method.equals("POST")) {
            Map<String, String> form = form(request.getBody().readUtf8());
            if (userId == GUEST_ID) {
                return error(403, "Sign in to listen to a private channel");
            }
            return json(Map.of("auth", signature(form.get("socket_id"), form.get("channel_name"))));
        }
        Matcher call = CHANNEL_CALL.matcher(path);
        Channel channel = call.matches() ? channels.get(call.group(1)) : null;
        if (channel == null) {
            return error(404, "Not found");
        }
        switch (method + " " + call.group(2)) {
            case "GET last-messages":
                return json(Map.of("success", true, "data", channel.messages));
            case "POST store-message":
                return json(Map.of("success", true, "data", storeMessage(channel,
                        gson.fromJson(request.getBody().readUtf8(), JsonObject.class))));
            case "PUT update-read":
                readTimes.put(userId + "/" + channel.name, System.currentTimeMillis());
                return json(Map.of("success", true));
            case "DELETE clear":
                if (channel.ownerId != userId) {
                    return json(Map.of("success", false,
                            "error", Map.of("code", 403, "message", "Only the owner can clear this channel.")));
                }
                channel.messages.clear();
                return json(Map.of("success", true));
            default:
                return error(404, "Not found");
        }
    }

    private MockResponse login(JsonObject body) {
        for (User user : users.values()) {
            if (user.email.equals(body.get("email").getAsString())
                    && user.password.equals(body.get("password").getAsString())) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.id);
                Map<String, Object> created = Map.of("date", now(), "timezone_type", 3, "timezone", "UTC");
                Map<String, Object> userJson = Map.of("id", user.id, "name", user.name, "created", created);
                return json(Map.of("success", true,
                        "data", Map.of("user", userJson, "access_token", token, "expires_in", 3600)));
            }
        }
        return error(401, "Wrong email or password");
    }

    private MockResponse channelList(int userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Channel channel : channels.values()) {
            if (channel.id.equals(PUBLIC_CHANNEL_ID)) {
                continue;
            }
            long readTime = readTimes.getOrDefault(userId + "/" + channel.name, 0L);
            long unread = channel.messages.stream().filter(m -> m.time > readTime).count();
            List<Message> messages = channel.messages;
            Map<String, Object> row = new HashMap<>();
            row.put("id", channel.id);
            row.put("user_id", channel.ownerId);
            row.put("name", channel.name);
            row.put("created", channel.created);
            row.put("unread", unread);
            row.put("owner", users.get(channel.ownerId).name);
            row.put("last_msg_created", messages.isEmpty() ? "" : messages.get(messages.size() - 1).created);
            list.add(row);
        }
        return json(Map.of("success", true, "data", list));
    }

    private Message storeMessage(Channel channel, JsonObject body) {
        Message message = new Message();
        message.id = String.valueOf(sequence.incrementAndGet());
        message.user = body.get("user").getAsString();
        message.message = body.get("message").getAsString();
        // The server listens on loopback alone, so every sender has its address.
        message.ip = host.getHostAddress();
        message.created = now();
        message.time = System.currentTimeMillis();
        channel.messages.add(message);
        String data = gson.toJson(Map.of("user", message.user, "message", message.message, "datetime", message.created));
        for (String name : new String[]{"echo-" + channel.id + "-channel", "private-echo-" + channel.id + "-channel"}) {
            for (WebSocket socket : subscribers.getOrDefault(name, Set.of())) {
                socket.send(gson.toJson(Map.of("event", "message.sent", "channel", name, "data", data)));
            }
        }
        return message;
    }

    private MockResponse openSocket(String key) {
        if (!key.equals(appKey)) {
            return error(404, "Unknown app key");
        }
        String socketId = sequence.incrementAndGet() + "." + System.nanoTime() % 1000000;
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // A Pusher server's connection_established data also carries an activity_timeout;
                // this stub sends only the socket id.
                webSocket.send(gson.toJson(Map.of("event", "pusher:connection_established",
                        "data", gson.toJson(Map.of("socket_id", socketId)))));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject json = gson.fromJson(text, JsonObject.class);
                // Every event except pusher:subscribe is dropped here. So pusher:ping gets no
                // pusher:pong, and pusher:unsubscribe leaves the socket subscribed. A Pusher
                // server answers pings and stops sending to unsubscribed channels.
                if (!json.get("event").getAsString().equals("pusher:subscribe")) {
                    return;
                }
                JsonObject data = json.getAsJsonObject("data");
                String name = data.get("channel").getAsString();
                Matcher matcher = SOCKET_CHANNEL.matcher(name);
                boolean known;
                synchronized (ChatServer.this) {
                    known = matcher.matches() && channels.values().stream().anyMatch(c -> c.id.equals(matcher.group(2)));
                }
                boolean allowed = known && (matcher.group(1) == null
                        || (data.has("auth") && data.get("auth").getAsString().equals(signature(socketId, name))));
                if (allowed) {
                    subscribers.computeIfAbsent(name, n -> new CopyOnWriteArraySet<>()).add(webSocket);
                    webSocket.send(gson.toJson(Map.of("event", "pusher_internal:subscription_succeeded", "channel", name, "data", "{}")));
                } else {
                    webSocket.send(gson.toJson(Map.of("event", "pusher:error", "data", Map.of("code", 4009, "message", "Subscription refused"))));
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                subscribers.values().forEach(set -> set.remove(webSocket));
                webSocket.close(1000, null);
            }
        });
    }

    private String signature(String socketId, String channelName) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret, "HmacSHA256"));
            StringBuilder hex = new StringBuilder(appKey).append(':');
            for (byte b : mac.doFinal((socketId + ":" + channelName).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addChannel(Channel channel) {
        channels.put(channel.name, channel);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        HttpUrl parsed = HttpUrl.get("http://form/?" + body);
        for (String name : parsed.queryParameterNames()) {
            form.put(name, parsed.queryParameter(name));
        }
        return form;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private MockResponse error(int code, String message) {
        return json(Map.of("success", false, "error", message)).setStatus("HTTP/1.1 " + code + " " + message);
    }
}
