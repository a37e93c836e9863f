/*
 * Static helpers that point Retrofit RestAdapter builders at endpoints from LanravoPreferences,
 * create the API proxies, and route Retrofit through the OkHttp client factory that React Native
 * networking also uses. setupReactNetworkingInterceptor installs that factory once per process and
 * then gives the builder a client from it, so it must run before the builder is built.
 */
package com.lanravo.api;

import android.content.Context;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.lanravo.storage.LanravoPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

public class LanravoClient {

    /**
     * Set only after the factory is installed, and read under the class lock in
     * setupReactNetworkingInterceptor.
     */
    private static volatile boolean sInitializedHTTPCientFactory;

    /**
     * Throwing blocks even reflective construction.
     */
    private LanravoClient() {
        throw new RuntimeException("LanravoClient should only be used statically");
    }

    public static LanravoApi getApiInstance(RestAdapter restAdapter) {
        return restAdapter.create(LanravoApi.class);
    }

    public static PaymentApi getPaymentApiInstance(RestAdapter restAdapter) {
        return restAdapter.create(PaymentApi.class);
    }

    public static ProgressionApi getProgressionApiInstance(RestAdapter restAdapter) {
        return restAdapter.create(ProgressionApi.class);
    }

    public static UserApi getUserApiInstance(RestAdapter restAdapter) {
        return restAdapter.create(UserApi.class);
    }

    public static void setup(RestAdapter.Builder userApiBuilder,
            LanravoPreferences sharedPrefs, Context context) {
        // The game URL becomes the base to which relative paths in the API interfaces are
        // appended.
        userApiBuilder.setEndpoint(sharedPrefs.getLanravoGameUrl());
    }

    public static synchronized void setupReactNetworkingInterceptor(
            RestAdapter.Builder restAdapterBuilder,
            ApiCommon apiCommon, LanravoPreferences sharedPrefs) {
        if (!sInitializedHTTPCientFactory) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cookieJar(new ReactCookieJarContainer());
            // Every client made by the factory gets the Lanravo interceptor and the React cookie
            // jar, so React Native and Retrofit share cookies.
            builder.interceptors().add(new LanravoInterceptor.Creator().create());
            // Connection failures are not retried silently, so they reach callbacks as errors;
            // connect, read and write each time out after 30 seconds.
            builder.retryOnConnectionFailure(false);
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClientProvider.setOkHttpClientFactory(
                    new OkHttpClientFactory() {
                        @Override
                        public OkHttpClient createNewNetworkModuleClient() {
                            // Each call builds a fresh client from the captured builder with the
                            // same settings.
                            return builder.build();
                        }
                    }
            );
            sInitializedHTTPCientFactory = true;
        }
        // Runs on every call, so each adapter builder gets its own client, wrapped by Ok3Client
        // for Retrofit 1.
        final OkHttpClient client = OkHttpClientProvider.createClient();
        restAdapterBuilder.setClient(new Ok3Client(client));
    }

    public static void setupTransactions(RestAdapter.Builder paymentsApiBuilder,
            LanravoPreferences sharedPrefs, Context context) {
        // Payment calls use a base URL separate from the game endpoints.
        paymentsApiBuilder.setEndpoint(sharedPrefs.getLanravoPaymentUrl());
    }
}
