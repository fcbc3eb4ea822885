// Stand-in for the AMap map SDK's offline map screen (the SDK and its map data cannot be had
// here): a plain screen saying that no offline map can be downloaded.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setText("离线地图\n\n本地图组件为替身，没有可下载的离线地图");
        setContentView(text);
    }
}
