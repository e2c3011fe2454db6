/*
 * Two-outcome callback: onSuccess receives the decoded result, and onFailed receives a message
 * text.
 */
package com.fenrelor.snapdownloader.app.network;

public interface BaseApiListener<T> {

    void onSuccess(T success);
    void onFailed(String error);
}
