/*
 * Parcelable pair of HTTP-style header lists and a body string, used to pass a response through a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order, map
 * first and body second.
 */
package com.fenrelor.snapdownloader.app.ui.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderBodyResponse implements Parcelable {
    public Map<String, List<String>> headerMap = new HashMap<>();
    public String body = "";

    public static final Parcelable.Creator<HeaderBodyResponse> CREATOR = new Parcelable.Creator<>() {
        @Override
        public HeaderBodyResponse createFromParcel(Parcel source) {
            return new HeaderBodyResponse(source);
        }

        @Override
        public HeaderBodyResponse[] newArray(int size) {
            return new HeaderBodyResponse[size];
        }
    };

    protected HeaderBodyResponse(Parcel in) {
        // readMap fills the already-created HashMap in place. The class loader comes from
        // String.class.
        in.readMap(this.headerMap, String.class.getClassLoader());
        this.body = in.readString();
    }

    public HeaderBodyResponse(Map<String, List<String>> headerMap, String body) {
        this.headerMap = headerMap;
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this write order must also be made in the Parcel constructor, or the read
        // will get the wrong data.
        dest.writeMap(this.headerMap);
        dest.writeString(this.body);
    }
}
