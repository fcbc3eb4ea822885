/*
 * Shows the route guide layout and does nothing more.
 */
package com.dk.qingdaobus.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dk.qingdaobus.R;

public class RouteGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_guide);

    }
}
