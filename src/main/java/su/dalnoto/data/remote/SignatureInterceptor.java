/*
 * Each request through this interceptor is rebuilt with three extra headers and passed on down the
 * chain, while the request it was given is left as it was. Only the encoded path goes into the
 * signed text, so the query string and body do not change the signature. No Mac is kept between
 * calls, because sign builds a new one each time.
 */
package su.dalnoto.data.remote;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the caller's user id, the scope as given, and a hex HMAC-SHA256 of the request (user id,
 * method and path), keyed by the code that RetrofitClient hands in.
 */
public final class SignatureInterceptor implements Interceptor {
    private final String userId;
    private final String scope;
    private final String code;

    public SignatureInterceptor(String userId, String scope, String code) {
        this.userId = userId;
        this.scope = scope;
        this.code = code;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // For example, user 7 sending GET to /api/v1/channel/list signs
        // "7\nGET\n/api/v1/channel/list". encodedPath keeps percent-escapes, so a space in a
        // channel name is signed as %20.
        String signed = userId + "\n" + request.method() + "\n" + request.url().encodedPath();
        return chain.proceed(request.newBuilder()
                .header("X-User-Id", userId)
                .header("X-Scope", scope)
                .header("X-Signature", sign(signed))
                .build());
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(code.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so each of the 32 digest bytes becomes exactly two hex
                // digits, 64 characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // GeneralSecurityException is checked and intercept may only throw IOException, so it
            // is rethrown unchecked. The call then fails instead of being sent without a
            // signature.
            throw new IllegalStateException(e);
        }
    }
}
