/*
 * Builds a Retrofit ApiService for the chat server. Its OkHttp client first adds the JWT header
 * through JwtInterceptor, then passes requests through a SignatureInterceptor built from the
 * stored user's id and an alpha code. Each create call builds a new client and a new Retrofit
 * instance. Before returning, it checks the base URL and the ApiService interface, and throws
 * IllegalArgumentException when either is unsuitable.
 */
package su.dalnoto.data.remote;

import com.google.gson.Gson;

import su.dalnoto.BuildConfig;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import su.dalnoto.data.model.User;
import su.dalnoto.data.storage.UserStorage;
import su.dalnoto.utils.AuthHelper;

public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();
    private static final String BASE_URL = BuildConfig.BASE_URL;

    private RetrofitClient() {
    }

    public final ApiService create(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new JwtInterceptor(context));
        User user = UserStorage.INSTANCE.getUser(context);
        // Falls back to the id "2" when UserStorage holds no user.
        String orDefault = ((user != null) ? Integer.valueOf(user.getId()) : "2").toString();
        String generateAlphaCode = AuthHelper.INSTANCE.generateAlphaCode(
                Arrays.asList(new Integer[]{5, 8, 10, 11, 25}));
        // Interceptors run in the order they were added. SignatureInterceptor therefore sees each
        // request after the Authorization header is set, and each response passes through it
        // before reaching JwtInterceptor.
        OkHttpClient client = builder
                .addInterceptor(new SignatureInterceptor(orDefault, "*", generateAlphaCode))
                .build();

        // Assemble the service instance with Gson as its converter
        HttpUrl baseUrl = HttpUrl.get(BASE_URL);
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        Objects.requireNonNull(client, "client == null");
        Gson serializer = new Gson();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(serializer))
                .build();

        if (!ApiService.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Reject generic service interfaces, including inherited ones
        ArrayDeque<Class<?>> deque = new ArrayDeque<>(1);
        deque.add(ApiService.class);
        // Breadth-first walk over ApiService and each of its superinterfaces. An interface reached
        // through two paths is checked twice, which does not change the result.
        while (!deque.isEmpty()) {
            Class<?> type = deque.removeFirst();
            if (type.getTypeParameters().length != 0) {
                StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                message.append(type.getName());
                if (type != ApiService.class) {
                    message.append(" which is an interface of ");
                    message.append(ApiService.class.getName());
                }
                throw new IllegalArgumentException(message.toString());
            }
            Collections.addAll(deque, type.getInterfaces());
        }
        // Every call on the returned object goes to the handler that retrofit builds.
        return retrofit.create(ApiService.class);
    }
}
