package su.dalnoto.data.remote;

import B2.d_2;

import M0.r_2;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import p3.M_2;
import p3.U_2;
import p3.V_2;
import p3.b_2;

import q3.a_2;

import su.dalnoto.data.model.User;
import su.dalnoto.data.storage.UserStorage;
import su.dalnoto.utils.AuthHelper;

public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();
    private static final String BASE_URL = "https://chat.example/";

    private RetrofitClient() {
    }

    /**
     * This builds a new client and service on every call. The user id and code passed to
     * SignatureInterceptor are fixed at that moment, so picking up a later login needs a fresh
     * call.
     */
    public final ApiService create(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new JwtInterceptor(context));
        User user = UserStorage.INSTANCE.getUser(context);
        // With no stored user the id string is "2"; otherwise it is the user's id in decimal, e.g.
        // 42 becomes "42".
        String orDefault = ((user != null) ? Integer.valueOf(user.getId()) : "2").toString();
        String generateAlphaCode = AuthHelper.INSTANCE.generateAlphaCode(
                M2.i_2.e0(new Integer[]{5, 8, 10, 11, 25}));
        // Interceptors run in the order added, so JwtInterceptor has already set Authorization by
        // the time SignatureInterceptor sees the request.
        OkHttpClient client = builder
                .addInterceptor(new SignatureInterceptor(orDefault, "*", generateAlphaCode))
                .build();

        // Assemble the service instance and its converter and call adapter factories
        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        HttpUrl baseUrl = HttpUrl.get(BASE_URL);
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.pathSegments();
        // Relative endpoint paths are joined to the base, so the base must end in a slash;
        // BASE_URL does.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        Objects.requireNonNull(client, "client == null");
        d_2 serializer = new d_2();
        converterFactories.add(new a_2(serializer));
        r_2 callbackExecutor = M_2.a;
        p3.a_2 platform = M_2.c;
        ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        List defaultCallAdapterFactories = platform.a(callbackExecutor);
        allCallAdapterFactories.addAll(defaultCallAdapterFactories);
        List defaultConverterFactories = platform.b();
        int size = defaultConverterFactories.size();
        // This makes room for the converters listed here, the one extra entry and the defaults,
        // e.g. 1 + 1 + 2 = 4.
        int capacity = converterFactories.size() + 1 + size;
        ArrayList allConverterFactories = new ArrayList<>(capacity);
        // Order is kept: the b_2 entry first, then the converter built here, then the platform
        // defaults.
        allConverterFactories.add(new b_2(0));
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(defaultConverterFactories);
        List unmodifiableConverterFactories = Collections.unmodifiableList(allConverterFactories);
        List unmodifiableCallAdapterFactories = Collections.unmodifiableList(allCallAdapterFactories);
        defaultCallAdapterFactories.size();
        V_2 retrofit = new V_2(client, baseUrl, unmodifiableConverterFactories, unmodifiableCallAdapterFactories);

        if (!ApiService.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Reject generic service interfaces, including inherited ones
        ArrayDeque<Class<?>> deque = new ArrayDeque<>(1);
        deque.add(ApiService.class);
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
        // Every call on the returned object goes to the U_2 handler built around retrofit.
        Object service = Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[]{ApiService.class},
                new U_2(retrofit));
        return (ApiService) service;
    }
}
