/*
 * Builds the Retrofit clients behind API. The default client and backend are created lazily once
 * and then reused, together with a shared cookie jar backed by the app's shared preferences.
 * getBackend(baseUrl) instead builds a new client, cookie jar and backend on every call. Every
 * client adds a logging interceptor, waits up to 60 seconds to connect or read, decodes JSON with
 * Gson, and delivers callbacks on the executor from Schedulers.main().
 */
package com.fenrelor.snapdownloader.app.network;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.concurrent.Schedulers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

class Network {

    private static BackendInterface backend;
    private static Retrofit mRetrofit;

    /**
     * Only the backend check decides whether to build. getClient has already stored mRetrofit, so
     * the assignment reuses that same instance.
     */
    static BackendInterface getBackend() {
        if (backend == null) {
            mRetrofit = getClient();
            backend = mRetrofit.create(BackendInterface.class);
        }

        return backend;
    }

    /**
     * Not cached: each call builds its own OkHttpClient and Retrofit, so these backends share no
     * connection pool.
     */
    static BackendInterface getBackend(String baseUrl) {
        return getClient(baseUrl).create(BackendInterface.class);
    }


    private static PersistentCookieJar cookieJar;
    /**
     * Needs MyApp.getAppContext() to be available, because the cookie persistor is built from it.
     */
    static Retrofit getClient() {
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApp.getAppContext()));
        }

        if (mRetrofit == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .cookieJar(cookieJar)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            mRetrofit = new Retrofit.Builder()
                    .baseUrl("http://192.168.1.99/video-downloader-admin/public/")
                    .client(client)
                    .callbackExecutor(Schedulers.main())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return mRetrofit;
    }

    private static Retrofit getClient(String baseUrl){

        // A local jar, separate in memory from the shared cookieJar field.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApp.getAppContext()));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);



        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .cookieJar(cookieJar)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(Schedulers.main())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

}
