/*
 * Guide screen: its enter button opens the main screen and closes the guide.
 */
package com.dk.qingdaobus.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dk.qingdaobus.R;

/**
 * 新用户引导界面，首次运行时显示，之后进入主界面
 */

public class NewUserGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_guide);
        findViewById(R.id.tv_enter).setOnClickListener(v -> {
            startActivity(new Intent(NewUserGuideActivity.this, MainActivity.class));
            // Finishing here keeps the guide out of the back stack, so back from the main screen
            // does not return to it.
            finish();
        });
    }
}
