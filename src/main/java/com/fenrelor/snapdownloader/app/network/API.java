/*
 * Static entry points that start HTTP calls through Network and report results to listener
 * interfaces. The raw callUrl variants use the shared default backend. The video and user queries
 * each build a backend on BASE_URL, ask for pages of 20, and name the fields the JSON should
 * return. Typed results pass through BaseApi.toCallback, which splits success from failure.
 */
package com.fenrelor.snapdownloader.app.network;

import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.network.Response.RespData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

public class API extends BaseApi {

    /**
     * Public and not final, so it can be reassigned; each query reads it when it builds its
     * backend.
     */
    public static String BASE_URL = "https://api.dailymotion.com/";

    private final static String VIDEO_FIELDS = "id,thumbnail_url,thumbnail_480_url,title,updated_time,duration,likes_total,media_type,url,views_total,mode";
    private final static String USER_FIELDS = "id,screenname,avatar_120_url,videos_total";

    /**
     * Returns the call without sending it, so the caller must enqueue or execute it. An absolute
     * url is used as given; a relative one resolves against the default client's base URL.
     */
    public static Call<ResponseBody> callUrl(String url) {
        return Network.getBackend().callUrl(url);
    }

    public static Call<ResponseBody> callUrl(Map<String, String> headerList, String url) {
        return Network.getBackend().callUrl(headerList, url);
    }

    /**
     * Reads the whole body as one string. A transport failure, an error status or a failed read
     * reports an empty message.
     */
    public static void callUrl(String url, final APIListener.OnString listener) {
        Call<ResponseBody> call = Network.getBackend().callUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if (response.body() != null) {
                        // string() reads the whole body and closes it, so the body can be read
                        // only this once.
                        String stringResponse = response.body().string();
                        listener.onSuccess(stringResponse);
                    } else {
                        listener.onFailed("");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFailed("");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onFailed("");
            }
        });
    }

    /**
     * The channel "trending" ignores sortBy and sends sort "visited-today" with no channel
     * parameter. Any other channel is sent with the given sortBy. Both paths exclude live videos
     * through the no_live flag.
     */
    public static void getData(int pageNo, String country, String channel, String sortBy, final APIListener.OnData listener) {
        Call<RespData> call;
        if (TextUtils.equals("trending", channel)) {
            call = Network.getBackend(BASE_URL).getTrending(VIDEO_FIELDS, pageNo, 20, country, "no_live", "visited-today");
        } else{
            call = Network.getBackend(BASE_URL).getData(VIDEO_FIELDS, pageNo, 20, country, channel, "no_live", sortBy);
        }

        call.enqueue(toCallback(listener));
    }

    public static void getUserData(String userId, int pageNo, final APIListener.OnData listener) {
        Network.getBackend(BASE_URL).getUserData(userId, VIDEO_FIELDS, pageNo, 20).enqueue(toCallback(listener));
    }

    public static void getUsers(int pageNo, final APIListener.OnUsers listener) {
        Network.getBackend(BASE_URL).getUser(USER_FIELDS, "popular", pageNo, 20).enqueue(toCallback(listener));
    }

}
