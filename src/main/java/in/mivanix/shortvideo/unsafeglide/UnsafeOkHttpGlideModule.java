/*
 * Plugs a shared OkHttpClient from UnsafeHttpClient.getClient() into Glide, so GlideUrl image
 * loads are fetched as InputStreams through that client. applyOptions leaves the builder's
 * defaults untouched, and registerComponents does the work while Glide builds its registry.
 */
package in.mivanix.shortvideo.unsafeglide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Do nothing.
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Load GlideUrl models through the custom OkHttpClient.
        OkHttpClient client = UnsafeHttpClient.getClient();
        // replace, unlike append, removes the loaders already registered for GlideUrl to
        // InputStream, so this OkHttp factory is the one that serves those loads.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
