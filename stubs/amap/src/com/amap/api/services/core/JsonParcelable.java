// Part of the stand-in for the AMap search SDK (the SDK cannot be had here): the search results
// that screens put into Intents travel through a Parcel as their class name and their JSON, so
// every result class and all it holds survive the round trip without code of their own.
package com.amap.api.services.core;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class JsonParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(SearchClient.GSON.toJson(this));
    }

    public static final Creator<JsonParcelable> CREATOR = new Creator<JsonParcelable>() {
        @Override
        public JsonParcelable createFromParcel(Parcel in) {
            String className = in.readString();
            try {
                return (JsonParcelable) SearchClient.GSON.fromJson(in.readString(), Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new BadParcelableException(e);
            }
        }

        @Override
        public JsonParcelable[] newArray(int size) {
            return new JsonParcelable[size];
        }
    };
}
