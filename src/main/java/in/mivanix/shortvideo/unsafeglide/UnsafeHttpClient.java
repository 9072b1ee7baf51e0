package in.mivanix.shortvideo.unsafeglide;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The OkHttpClient for image loads only, with the platform's certificate and host name checks. One
 * shared client.
 */
public class UnsafeHttpClient {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }
}
