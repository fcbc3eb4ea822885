/*
 * Form for posting a lost-item notice: title, content, contact name and phone number. On submit
 * the four texts go to the server, and the screen closes only after the server reports success.
 */
package com.dk.qingdaobus.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

/**
 * 发布寻物启事
 */
public class FindlostCreateActivity extends BaseActivity {

    private EditText edt_title, edt_content, edt_contactor, edt_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findlost_create);
        ((TextView) findViewById(R.id.tv_title)).setText("发布寻物启事");
        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_content = (EditText) findViewById(R.id.edt_content);
        edt_contactor = (EditText) findViewById(R.id.edt_contactor);
        edt_tel = (EditText) findViewById(R.id.edt_tel);
        findViewById(R.id.iv_left).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    /**
     * 提交至服务器，成功后关闭
     */
    private void submit() {
        // The texts are sent exactly as typed, without trimming.
        RequestUtil.getInstance().postLostGoods(edt_title.getText().toString(), edt_content.getText().toString(),
                edt_contactor.getText().toString(), edt_tel.getText().toString(), resultInfo -> {
                    // A null result means the request itself failed, so the user is told to check
                    // the network.
                    if (resultInfo == null) {
                        ToastUtil.shortToast("提交失败！请检查网络连接并重试。");
                    } else if (resultInfo.isIsSuccess()) {
                        ToastUtil.shortToast("提交成功！");
                        // The screen closes only on success. On any failure the typed text stays,
                        // so the user can resend.
                        finish();
                    } else {
                        // On rejection the server's own error message is shown.
                        ToastUtil.shortToast(resultInfo.getErrorInfo());
                    }
                });
    }
}
