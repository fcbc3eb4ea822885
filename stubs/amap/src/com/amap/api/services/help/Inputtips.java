// Stand-in for the AMap search SDK's input tips (its cloud service cannot be had here): asks the
// stub server for the places whose names match the typed text in the query's city.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.SearchClient;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        SearchClient.<List<Tip>>get("inputtips", new TypeToken<List<Tip>>() { }.getType(),
                (tips, code) -> listener.onGetInputtips(tips == null ? new ArrayList<>() : tips, code),
                "keywords", query.keyword, "city", query.city, "citylimit", String.valueOf(query.cityLimit));
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }
}
