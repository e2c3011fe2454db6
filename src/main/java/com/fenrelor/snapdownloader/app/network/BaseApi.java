/*
 * Adapts Retrofit callbacks to the two-method BaseApiListener used by the network classes.
 */
package com.fenrelor.snapdownloader.app.network;

import android.widget.Toast;

import com.fenrelor.snapdownloader.app.MyApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseApi {

    /**
     * A 2xx status passes the decoded body on. Any other status goes through APIError.parseError
     * to get a message. A transport failure, where no response arrives, reports a fixed connection
     * message. Exactly one listener method runs per call.
     */
    protected static <T> Callback<T> toCallback(final BaseApiListener<T> listener) {
        return new Callback<T>() {
            @Override
            public final void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onFailed(APIError.parseError(response).getMessage());
                }
            }

            @Override
            public final void onFailure(Call<T> call, Throwable t) {
                listener.onFailed("Network connection error");
            }
        };
    }


    private static void makeToast(String msg) {
        Toast.makeText(MyApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
