/*
 * Lets the user set reminder sound, vibration and how many stations ahead to remind, saving each
 * change to SharedPreferenceUtil at once. Stored values are loaded into the views first, then
 * listeners are attached, and the +/- buttons keep the station count between 1 and 5.
 */
package com.dk.qingdaobus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.util.SharedPreferenceUtil;

public class RemindSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left,img_add,img_dec;
    private TextView tv_title,tv_stationnum;
    private Switch sw_sound,sw_shake;
    private int stationnum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remindsetting);

        initView();
        // Runs before initEvent so that setting the switches from stored values does not fire the
        // listeners and write the same values back.
        initData();
        initEvent();

    }

    private void initData() {
        tv_title.setText("提醒设置");
        sw_sound.setChecked(SharedPreferenceUtil.getInstance().getRemindSound());
        sw_shake.setChecked(SharedPreferenceUtil.getInstance().getRemindShake());
        stationnum = SharedPreferenceUtil.getInstance().getRemindStationNum();
        tv_stationnum.setText(String.valueOf(stationnum));
    }

    private void initEvent() {
        iv_left.setOnClickListener(this);
        sw_sound.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreferenceUtil.getInstance().setRemindSound(isChecked));
        sw_shake.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferenceUtil.getInstance().setRemindShake(isChecked);
        });
        img_add.setOnClickListener(this);
        img_dec.setOnClickListener(this);
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);

        sw_sound = (Switch) findViewById(R.id.sw_sound);
        sw_shake = (Switch) findViewById(R.id.sw_shake);

        img_dec = (ImageView) findViewById(R.id.img_dec);
        img_add = (ImageView) findViewById(R.id.img_add);
        tv_stationnum = (TextView) findViewById(R.id.tv_stationnum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            // Each step updates the label and the stored value together; at 1 the decrement does
            // nothing.
            case R.id.img_dec:
                if(stationnum > 1) {
                    stationnum--;
                    tv_stationnum.setText(String.valueOf(stationnum));
                    SharedPreferenceUtil.getInstance().setRemindStationNum(stationnum);
                }
                break;
            case R.id.img_add:
                // Upper bound of 5 stations; taps beyond it are ignored.
                if(stationnum < 5) {
                    stationnum++;
                    tv_stationnum.setText(String.valueOf(stationnum));
                    SharedPreferenceUtil.getInstance().setRemindStationNum(stationnum);
                }
                break;
        }
    }

}
