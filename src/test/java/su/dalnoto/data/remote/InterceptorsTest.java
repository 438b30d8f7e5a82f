/*
 * Tests of the two OkHttp interceptors. Each runs against a local MockWebServer, so the headers
 * really sent can be read back from the recorded requests. The first follows a token through
 * TokenManager. The stored token goes out as a bearer header, and a token in a response body
 * replaces it only when the body actually holds a value. The second test computes the expected
 * HMAC by itself and compares it with the signature that was sent.
 */
package su.dalnoto.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import su.dalnoto.data.storage.TokenManager;

@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {

    @Test
    public void jwtInterceptorSendsTheStoredTokenAndKeepsARefreshedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The interceptor reads and writes the token through this context, the same one the test
        // uses to seed and check it.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new JwtInterceptor(context)).build();
        try (MockWebServer server = new MockWebServer()) {
            // The three responses are taken in the order of the three calls below: a new token, an
            // explicit null token, and no token field at all.
            server.enqueue(new MockResponse().setBody("{\"success\": true, \"access_token\": \"fresh\"}"));
            server.enqueue(new MockResponse().setBody("{\"success\": true, \"access_token\": null}"));
            server.enqueue(new MockResponse().setBody("{\"success\": true}"));
            TokenManager.INSTANCE.saveToken(context, "old");

            client.newCall(new Request.Builder().url(server.url("/a")).build()).execute().close();
            // takeRequest returns requests in arrival order, so this is the first call, made with
            // the seeded token.
            assertEquals("Bearer old", server.takeRequest().getHeader("Authorization"));
            // The first body carried a token, so the stored one was replaced once that call
            // finished.
            assertEquals("fresh", TokenManager.INSTANCE.getToken(context));

            client.newCall(new Request.Builder().url(server.url("/n")).build()).execute().close();
            assertEquals("Bearer fresh", server.takeRequest().getHeader("Authorization"));
            // A null access_token in the body leaves the stored token as it was.
            assertEquals("fresh", TokenManager.INSTANCE.getToken(context));

            TokenManager.INSTANCE.clearToken(context);
            client.newCall(new Request.Builder().url(server.url("/b")).build()).execute().close();
            // With no token stored, no Authorization header may be sent at all, and a body without
            // a token field does not store one.
            assertNull(server.takeRequest().getHeader("Authorization"));
            assertNull(TokenManager.INSTANCE.getToken(context));
        }
    }

    @Test
    public void signatureInterceptorSignsTheUserMethodAndPath() throws Exception {
        // The user id, scope and key are fixed so the test can compute the expected signature
        // itself.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SignatureInterceptor("7", "*", "KEY")).build();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse());
            // OkHttp uses GET when no method is set, which is why the signed text below contains
            // GET.
            client.newCall(new Request.Builder().url(server.url("/api/v1/channel/list")).build()).execute().close();

            RecordedRequest request = server.takeRequest();
            assertEquals("7", request.getHeader("X-User-Id"));
            assertEquals("*", request.getHeader("X-Scope"));
            // The expected value uses the same algorithm, key bytes, hex format and newline-joined
            // fields. Any change to the field order, the separator or the encoding in the
            // interceptor makes this assertion fail.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder expected = new StringBuilder();
            for (byte b : mac.doFinal("7\nGET\n/api/v1/channel/list".getBytes(StandardCharsets.UTF_8))) {
                expected.append(String.format("%02x", b));
            }
            assertEquals(expected.toString(), request.getHeader("X-Signature"));
        }
    }
}
