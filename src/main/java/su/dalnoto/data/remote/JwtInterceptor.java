/*
 * Adds the stored token as a Bearer Authorization header on each request. After the response
 * arrives, it saves any access_token field in the JSON body through TokenManager, so later
 * requests carry the newest token. While no token is stored, requests go out without the header.
 */
package su.dalnoto.data.remote;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import su.dalnoto.data.storage.TokenManager;

public final class JwtInterceptor implements Interceptor {

    private final Context context;

    public JwtInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder newRequestBuilder = chain.request().newBuilder();
        String token = TokenManager.INSTANCE.getToken(context);
        if (token != null) {
            newRequestBuilder.addHeader("Authorization", "Bearer ".concat(token));
        }
        Response proceed = chain.proceed(newRequestBuilder.build());
        // peekBody copies the body without consuming it, so the caller can still read the returned
        // response.
        String bodyString = proceed.peekBody(Long.MAX_VALUE).string();
        try {
            JSONObject json = new JSONObject(bodyString);
            // A refreshed token in any response replaces the stored one
            if (!json.isNull("access_token")) {
                String accessToken = json.getString("access_token");
                Context appContext = context;
                TokenManager.INSTANCE.saveToken(appContext, accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proceed;
    }
}
