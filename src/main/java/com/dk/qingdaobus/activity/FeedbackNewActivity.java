/*
 * Form for writing a new feedback entry: the user picks a feedback type from a spinner, types the
 * content and submits it to the server. The types are read from the local database and stored in
 * typelist, which backs the spinner's adapter. The spinner keeps typeindex in step with the
 * selection. btn_submit_OnClick validates the content and the type index before saveFeedback sends
 * the request. On a non-null response the activity returns RESULT_OK to its caller and finishes.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.FeedbackTypeAdapter;
import com.dk.qingdaobus.bean.dbmodel.Typeentry;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈填写界面
 */
public class FeedbackNewActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext = this;

    //控件
    private LinearLayout ly_back;
    private Spinner sp_feedback_type;
    private EditText edt_content,edt_tel,edt_name;
    private Button btn_submit;
    private TextView tv_titletext;

    //数据
    private int typeindex=0;
    /**
     * Holds the selectable feedback types; it is filled once in initData and stays empty if the
     * database read fails.
     */
    private List<Typeentry> typelist=new ArrayList<>();
    /**
     * Built over typelist before the list is filled, so initData must notify it after adding
     * entries.
     */
    private FeedbackTypeAdapter typeadapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_create);
        initView();
        initData();
    }

    private void initView() {
        ly_back = (LinearLayout)findViewById(R.id.ly_back);
        sp_feedback_type = (Spinner)findViewById(R.id.sp_feedback_type);
        edt_content = (EditText)findViewById(R.id.edt_content);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        tv_titletext = (TextView)findViewById(R.id.tv_titletext);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_tel = (EditText) findViewById(R.id.edt_tel);

        typeadapter=new FeedbackTypeAdapter(mContext,typelist);
        sp_feedback_type.setAdapter(typeadapter);

        ly_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        //spinner选择监听
        sp_feedback_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes typelist directly, since the adapter was built on that
                // list.
                typeindex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initData() {
        tv_titletext.setText(R.string.new_added);

        try {
            // Loads every type entry whose TypeName is IDEATYPE.
            List<Typeentry> temp=DbUtil.getInstance().getDbManager().selector(Typeentry.class).where("TypeName", "=", "IDEATYPE").findAll();
            // A null result shows a toast; an empty result shows nothing and leaves typelist
            // empty, which the submit check later catches.
            if (temp==null){
                ToastUtil.shortToast("获取反馈类型失败");
            }else {
                for (Typeentry typeentry : temp) {
                    if (!TextUtils.isEmpty(typeentry.getItemKey())) {
                        // Entries whose key contains 寻物 are left out of the spinner, and so are
                        // entries with an empty key.
                        if (!typeentry.getItemKey().contains("寻物")) {
                            typelist.add(typeentry);
                        }
                    }
                }

                // Needed because entries were added to the list the adapter already holds.
                typeadapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any database error only prints the stack trace; typelist stays as it was, so submit
            // may report the type failure instead.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ly_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                btn_submit_OnClick();
                break;
            default:
                break;
        }
    }

    /**
     * 提交保存数据至服务器
     */
    private void saveFeedback() {
        String content = edt_content.getText().toString();
        // Checks the content again so saveFeedback rejects blank text even when called on its own;
        // whitespace-only input counts as blank.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtil.shortToast("请输入反馈内容");
            return;
        }
        // Sends the content with the selected type's item value and two empty strings; a null
        // response leaves the form open for another try.
        RequestUtil.getInstance().sendFeedback(content, typelist.get(typeindex).getItemValue(), "","", response -> {
            if (response!=null){
                // Lets FeedbackListActivity reload its list in onActivityResult.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 提交时的判断
     */
    private void btn_submit_OnClick() {
        if (TextUtils.isEmpty(edt_content.getText().toString().trim())){
            Toast.makeText(mContext,getString(R.string.input_content),Toast.LENGTH_SHORT).show();
            return;
        }
        // Guards typelist.get(typeindex) in saveFeedback: with no types loaded, typeindex 0 and
        // size 0 give 0 <= 0, so the submit stops here.
        if (typelist.size()<=typeindex){
            ToastUtil.shortToast(getString(R.string.fail_to_get_feedback_type));
            return;
        }
        if (TextUtils.isEmpty("1") || TextUtils.isEmpty("1")){
            // autoDismiss(false) means neither button closes the dialog by itself, so each
            // callback dismisses or cancels it explicitly.
            MaterialDialog dialog = new MaterialDialog.Builder(mContext).title("提示")
                    .content("您没有填写姓名或联系电话。确定要提交吗？")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // The dialog is closed before the request is sent; saveFeedback then
                            // checks the content once more.
                            saveFeedback();
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.cancel();
                        }
                    })
                    .autoDismiss(false)
                    .show();
        }else {
            saveFeedback();
        }
    }
}
