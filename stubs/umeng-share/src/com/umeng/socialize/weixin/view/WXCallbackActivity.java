/*
 * Stand-in for the Umeng share SDK's WeChat callback screen (the SDK can't be had here).
 * WeChat is not on this device, so no answer ever comes back to hand on: the screen closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
