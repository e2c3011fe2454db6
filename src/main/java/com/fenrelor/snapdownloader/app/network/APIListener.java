/*
 * Named listener types that fix BaseApiListener's result type to String, RespData or RespUser.
 */
package com.fenrelor.snapdownloader.app.network;

import com.fenrelor.snapdownloader.app.network.Response.RespData;
import com.fenrelor.snapdownloader.app.network.Response.RespUser;

public class APIListener {


    public interface OnString extends BaseApiListener<String> {
    }
    public interface OnData extends BaseApiListener<RespData> {
    }
    public interface OnUsers extends BaseApiListener<RespUser> {
    }

}
