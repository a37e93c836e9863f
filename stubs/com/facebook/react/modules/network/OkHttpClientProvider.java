// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// Makes the OkHttp clients: through the factory set, or else a plain client with the React cookie
// jar.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    private static OkHttpClientFactory sFactory;

    public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
        sFactory = factory;
    }

    public static OkHttpClient createClient() {
        if (sFactory != null) {
            return sFactory.createNewNetworkModuleClient();
        }
        return new OkHttpClient.Builder().cookieJar(new ReactCookieJarContainer()).build();
    }
}
