/*
 * Creates the app's single Retrofit ApiService on first use and returns that same instance after.
 * Every request goes through an OkHttp interceptor that reads the current user's access token when
 * the request is made and sends it as the Authorization header. Replies are parsed by Gson.
 */
package com.weltero.dict.api;

import android.text.TextUtils;

import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ApiService. The server is the system property "dict.server" (default the app's
 * own host); every URL of the app is made from SERVER.
 */
public class ApiRetrofit {
    public static final String SERVER = System.getProperty("dict.server", "https://api.dict.example/");
    /**
     * Retrofit needs a base URL ending in "/"; relative paths such as "user/login" resolve under
     * it, for example SERVER + "dict/user/login". SERVER must also end in "/" for "dict/" to be
     * its own path segment.
     */
    public static final String BASE_URL = SERVER + "dict/";

    private static ApiRetrofit sInstance;

    private final ApiService mApiService;

    private ApiRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The token is read on every request rather than once at build time, so logging in
                // or out takes effect without rebuilding the client.
                String token = getToken();
                // A null or empty token sends the request with no Authorization header.
                if (!TextUtils.isEmpty(token)) {
                    request = request.newBuilder().header("Authorization", token).build();
                }
                return chain.proceed(request);
            }
        }).build();
        mApiService = new Retrofit.Builder().baseUrl(BASE_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /**
     * Synchronized so two threads calling first at once cannot build two clients.
     */
    public static synchronized ApiRetrofit getInstance() {
        if (sInstance == null) {
            sInstance = new ApiRetrofit();
        }
        return sInstance;
    }

    public ApiService getApiService() {
        return mApiService;
    }

    private static String getToken() {
        User user = UserManager.getInstance().getUser();
        // No logged-in user means no token, so the request goes out unauthenticated.
        return user == null ? null : user.getAccess_token();
    }
}
