/*
 * Retrofit endpoint declarations, which Network turns into a working backend bound to a base URL.
 * Each query value is sent under the name in its annotation, and the typed results are decoded by
 * Gson.
 */
package com.fenrelor.snapdownloader.app.network;

import com.fenrelor.snapdownloader.app.model.ModelChannel;
import com.fenrelor.snapdownloader.app.network.Response.RespData;
import com.fenrelor.snapdownloader.app.network.Response.RespUser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

public interface BackendInterface {


    @GET
    Call<ResponseBody> callUrl(@HeaderMap Map<String, String> headerList, @Url String url);

    @GET
    Call<ResponseBody> callUrl(@Url String url);

    @GET("videos")
    Call<RespData> getData(
            @Query("fields") String field,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("country") String country,
            @Query("channel") String channel,
            @Query("flags") String flags,
            @Query("sort") String sortBy
    );


    /**
     * Same path as getData, but without a channel parameter.
     */
    @GET("videos")
    Call<RespData> getTrending(
            @Query("fields") String field,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("country") String country,
            @Query("flags") String flags,
            @Query("sort") String sortBy
    );


    @GET("users")
    Call<RespUser> getUser(
            @Query("fields") String field,
            @Query("sort") String sortBy,
            @Query("page") int page,
            @Query("limit") int limit
    );

    /**
     * user_id is placed into the path and URL-encoded by Retrofit.
     */
    @GET("user/{user_id}/videos")
    Call<RespData> getUserData(
            @Path("user_id") String user_id,
            @Query("fields") String field,
            @Query("page") int page,
            @Query("limit") int limit
    );

    /**
     * Relative path that resolves against the base URL of whichever backend makes the call.
     */
    @GET("api/getChannels")
    Call<ArrayList<ModelChannel>> getChannels();
}
