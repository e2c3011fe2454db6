/*
 * Decodes an error response body into a message and a code, using the converter of Network's
 * default Retrofit client. If decoding throws, parseError returns an empty instance, whose message
 * reads "Unknown issue" and whose code is 0.
 */
package com.fenrelor.snapdownloader.app.network;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

public class APIError {

    public static APIError parseError(Response<?> response) {
        Retrofit retrofit = Network.getClient();
        Converter<ResponseBody, APIError> converter = retrofit
                .responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new APIError();
        }

        return error;
    }

    private String msg;
    private int code;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // The default is stored in msg once, so later calls return the same text.
        if (msg == null) {
            msg = "Unknown issue";
        }

        return msg;
    }


}
