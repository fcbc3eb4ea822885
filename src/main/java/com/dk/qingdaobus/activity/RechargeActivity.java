/*
 * Runs a top-up or payment screen that gets a signed order from the payment server, hands it to
 * the Alipay or WeChat SDK, and reports a successful payment back to the server before closing
 * with RESULT_OK. The amount comes from the static sMoney set by start(), or from the text field
 * when that is 0. The pending order is kept in application.reChargeOrder between starting the SDK
 * and recharge(). Alipay results come back from a worker thread through mHandler, while WeChat
 * completion is picked up in onResume once that order has been set back to null.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.ReChargeOrder;
import com.dk.qingdaobus.bean.ResultInfo;
import com.dk.qingdaobus.bean.WxPayOrder;
import com.dk.qingdaobus.global.MyApplication;
import com.dk.qingdaobus.tools.EncryptHelper;
import com.dk.qingdaobus.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RechargeActivity extends Activity {

    private Context mContext;
    /**
     * Base address that the unified-order and Recharge endpoint names are appended to.
     */
    public static final String PAY_URL = "https://pay.example:4001/AcousticPayment/";
    private static final int SDK_PAY_FLAG = 1;
    private Button btn_save;
    private EditText edt_money;
    private LinearLayout ll_wechat;
    private LinearLayout ll_alipay;
    private ImageView iv_left;
    private TextView tv_title,tvInfo,tvMoney;
    private static final int DECIMAL_DIGITS = 2;
    private final String TAG = "MetroPay Log";
    /**
     * isWechat starts true, so the save button only shows a toast until the user taps the Alipay
     * row; isPaying is set only when a WeChat request is sent.
     */
    private boolean iscancel = true,isWechat = true,isPaying = false;
    /**
     * Static so start() can pass the amount before the activity exists; 0 means the user types the
     * amount, and the value stays until the next start() call.
     */
    private static double sMoney;
    private MyApplication application;

    /**
     * Opens the screen with request code 101; the caller gets RESULT_OK only after a confirmed
     * recharge.
     */
    public static void start(Activity activity, double money){
        sMoney = money;
        activity.startActivityForResult(new Intent(activity,RechargeActivity.class),101);
    }

    // Made in onCreate: the SDK asks for the application context, which an activity has only once attached.
    IWXAPI msgApi;
    /**
     * Created on the thread that builds the activity, so Alipay results posted from the pay thread
     * are handled on the main thread, where recharge() and toasts can run.
     */
    private Handler mHandler = new Handler(message -> {
        switch (message.what) {
            case SDK_PAY_FLAG:
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) message.obj;
                // Appending "" turns a missing status into the string "null", so the switch below
                // never gets a null key and falls to default.
                String resultStatus = map.get("resultStatus") + "";
                switch (resultStatus) {
                    // 判断resultStatus 为9000则代表支付成功
                    case "9000":
                        recharge();
                        break;
                    case "6001":
                        // 取消支付
                        ToastUtil.shortToast("取消支付");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge);
        application = ((MyApplication) getApplication());
        mContext = this;

        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(MyConstants.WXAppID);

        sb = new StringBuffer();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tvInfo = findViewById(R.id.tv_info);
        tvMoney = findViewById(R.id.tv_money);
        edt_money = findViewById(R.id.edt_money);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        btn_save = (Button) findViewById(R.id.btn_save);
        // A zero amount shows the editable field; any other amount is shown fixed, e.g. 12.5 is
        // displayed as "12.50 元".
        if (sMoney == 0) {
            tvInfo.setText("充值金额");
            tvMoney.setVisibility(View.GONE);
            edt_money.setVisibility(View.VISIBLE);
            edt_money.setFilters(new InputFilter[]{lengthFilter});
        }else{
            tvInfo.setText("支付金额");
            tvMoney.setVisibility(View.VISIBLE);
            tvMoney.setText(String.format(Locale.getDefault(),"%.2f 元", sMoney));
            edt_money.setVisibility(View.GONE);
        }
        initEvent();
        initData();
        loadtype();
    }

    private void initData() {
        tv_title.setText("充值");
    }

    private void initEvent() {

        // Reads isWechat at click time, so the last row tapped decides the payment route.
        btn_save.setOnClickListener(v -> {
            if(isWechat) {
                ToastUtil.shortToast("微信支付稍后开放");
            }else {
                aliPay();
            }

        });

        iv_left.setOnClickListener(v -> finish());

        ll_alipay.setOnClickListener(v -> {
            isWechat = false;
            loadtype();
        });

        ll_wechat.setOnClickListener(v -> {
            isWechat = true;
            loadtype();
        });
    }

    /**
     * Highlights the selected payment row with the blue border and greys the other; called on
     * create and after each row tap.
     */
    private void loadtype() {
        if(isWechat){
            ll_wechat.setBackgroundResource(R.drawable.corners_blueside3px);
            ll_alipay.setBackgroundResource(R.drawable.corners_grayside);
        }else {
            ll_wechat.setBackgroundResource(R.drawable.corners_grayside);
            ll_alipay.setBackgroundResource(R.drawable.corners_blueside3px);
        }
    }

    // Limits the entered amount to two decimal places
    private InputFilter lengthFilter = new InputFilter() {
        // Returning null keeps the typed text, "" drops it, and any other value replaces it.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            Log.i("", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest.toString() + ",dstart=" + dstart
                    + ",dend=" + dend);
            // A lone point typed into an empty field becomes "0.", so the field never starts with
            // ".".
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String[] str = dest.toString().split("\\.");
            if (str.length > 1) {
                // Only digits after the point are refused once it holds two.
                if (str[1].length() == DECIMAL_DIGITS && dstart > dest.toString().indexOf('.')) {
                    return "";
                }
            }
            return null;
        }
    };

    private void callWXPay(WxPayOrder info) {
        // Marks that the WeChat app is being opened, so onResume knows to check for a finished
        // order.
        isPaying = true;
        double money = sMoney;
        if(sMoney == 0) {
            money = Double.parseDouble(edt_money.getText().toString());
        }

        PayReq request = new PayReq();
        request.appId = info.getAppid();
        request.partnerId = info.getPartnerid();
        request.prepayId = info.getPrepayid();
        request.packageValue = info.getWxpackage();
        request.nonceStr = info.getNoncestr();
        request.timeStamp = info.getTimestamp();
        request.sign = info.getSign();

        application.reChargeOrder = new ReChargeOrder();
        // WeChat amounts are stored in hundredths as an int, e.g. 12.5 becomes 1250; type "1"
        // marks WeChat and the prepay id serves as the payment number.
        application.reChargeOrder.setAmount((int) (money * 100));
        application.reChargeOrder.setRechargeType("1");
        application.reChargeOrder.setZfNo(info.getPrepayid());

        msgApi.registerApp(MyConstants.WXAppID);
        msgApi.sendReq(request);

    }

    private void callAliPay(String orderInfo,String payInfo) {
        // The pay info must be a single key=value pair; its value becomes the payment number, and
        // any other shape starts no payment.
        String[] paystr = payInfo.split("=");
        if(paystr.length == 2) {
            double money = sMoney;
            if(sMoney == 0) {
                money = Double.parseDouble(edt_money.getText().toString());
            }
            application.reChargeOrder = new ReChargeOrder();
            // Alipay amounts are stored as the plain decimal amount with type "0", unlike the
            // hundredths used for WeChat.
            application.reChargeOrder.setAmount(money);
            application.reChargeOrder.setRechargeType("0");
            application.reChargeOrder.setZfNo(paystr[1]);

            // payV2 blocks until the user finishes in the Alipay flow, so it runs on a new thread
            // rather than the main thread.
            Runnable payRunnable = () -> {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String,String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes back through mHandler, where status 9000 triggers
                // recharge().
                mHandler.sendMessage(msg);
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

        }
    }

    StringBuffer sb;

    /**
     * Requests a WeChat unified order for the amount and, if the server's decrypted payload parses
     * into a WxPayOrder, launches the WeChat payment through callWXPay.
     */
    private void wxPay() {
        double money = sMoney;
        if(sMoney == 0) {
            money = Double.parseDouble(edt_money.getText().toString());
        }

        RequestParams params = new RequestParams(PAY_URL + "WX_GetUnifiedOrder/");
        // TotalFee is sent in hundredths, e.g. 12.5 becomes "1250".
        params.addQueryStringParameter("TotalFee", String.valueOf((int) (money * 100)));
        //获取当前时间后加上随机生成三位数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date nowTime = new Date();
        String ts = sdf.format(nowTime);
        // Math.random() is below 1, so this yields 100 to 999, giving the three-digit suffix
        // signed together with the timestamp.
        int v = (int) (Math.random() * 900 + 100);
        params.addQueryStringParameter("timeStamp",ts);
        params.addQueryStringParameter("Random",String.valueOf(v));
        // The signature covers the timestamp string followed by the random digits, e.g.
        // "20240101120000" + 123.
        params.addQueryStringParameter("SignKey",EncryptHelper.SignUp(MyApplication.getAppKey(),ts + v));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    ResultInfo info = ResultInfo.analysisJson(result);
                    if (info != null) {
                        if (info.isIsSuccess()) {
                            // On success the server puts the encrypted payload in the errorInfo
                            // field; on failure the same field holds the message that is shown.
                            String des = EncryptHelper.DeencryptCodeString(info.getErrorInfo());
                            Log.i("MetroPay Log",des);
                            WxPayOrder order = WxPayOrder.analysisJson(des);
                            if (order != null) {
                                callWXPay(order);
                            }else {
                                Log.i("MetroPay Log", "解析对象失败");
                            }
                        }else {
                            Toast.makeText(mContext, info.getErrorInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "无法连接服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Entry point for the save button on the Alipay route: checks the amount, asks the server for
     * an Alipay order, and passes its two parts to callAliPay.
     */
    private void aliPay() {
        double money = sMoney;
        if(sMoney == 0) {
            // Only the editable case needs this check; a fixed amount from start() is used as
            // given.
            if (TextUtils.isEmpty(edt_money.getText())) {
                ToastUtil.shortToast("请输入充值金额");
                return;
            }
            money = Double.parseDouble(edt_money.getText().toString());
        }

        RequestParams params = new RequestParams(PAY_URL + "APay_GetUnifiedOrder/");
        // Sent as Java's double text, e.g. 12.5 gives "12.5" and 10 gives "10.0".
        params.addQueryStringParameter("TotalFee", String.valueOf(money));
        //获取当前时间后加上随机生成三位数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date nowTime = new Date();
        String ts = sdf.format(nowTime);
        int v = (int) (Math.random() * 900 + 100);
        params.addQueryStringParameter("timeStamp",ts);
        params.addQueryStringParameter("Random",String.valueOf(v));
        params.addQueryStringParameter("SignKey",EncryptHelper.SignUp(MyApplication.getAppKey(),ts + v));
        Log.e("aliPay: ", params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    ResultInfo info = ResultInfo.analysisJson(result);
                    if (info != null) {
                        if (info.isIsSuccess()) {
                            String des = EncryptHelper.DeencryptCodeString(info.getErrorInfo());
                            if (!TextUtils.isEmpty(des)) {
                                // The decrypted payload must be exactly the order string and the
                                // pay info separated by "|".
                                String[] payinfo = des.split("\\|");
                                if (payinfo.length == 2) {
                                    callAliPay(payinfo[0], payinfo[1]);
                                } else {
                                    Log.i("MetroPay Log", "后台服务返回值不正确");
                                }
                            }else {
                                Log.i("MetroPay Log", "解析对象失败");
                            }
                        }else {
                            Toast.makeText(mContext, info.getErrorInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "无法连接服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Tells the server a payment went through, using the order saved by callAliPay or callWXPay;
     * it must run only after one of those has set application.reChargeOrder.
     */
    private void recharge() {
        RequestParams params = new RequestParams(PAY_URL + "Recharge/");
        // The user name is sent encrypted as the mobile number.
        params.addQueryStringParameter("Mobile",EncryptHelper.EncryptCodeString(MyApplication.User.getUserName()));
        params.addQueryStringParameter("Sum", String.valueOf(application.reChargeOrder.getAmount()));
        params.addQueryStringParameter("RechargeType", application.reChargeOrder.getRechargeType());
        params.addQueryStringParameter("ZfNo", application.reChargeOrder.getZfNo());
        //获取当前时间后加上随机生成三位数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date nowTime = new Date();
        String ts = sdf.format(nowTime);
        int v = (int) (Math.random() * 900 + 100);
        params.addQueryStringParameter("timeStamp",ts);
        params.addQueryStringParameter("Random",String.valueOf(v));
        params.addQueryStringParameter("SignKey",EncryptHelper.SignUp(MyApplication.getAppKey(),ts + v));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    ResultInfo info = ResultInfo.analysisJson(result);
                    if (info != null) {
                        if (info.isIsSuccess()) {
                            Toast.makeText(mContext, "充值成功！", Toast.LENGTH_SHORT).show();
                            // Clearing the pending order and setting the result before finish()
                            // lets the caller see RESULT_OK.
                            application.reChargeOrder = null;
                            iscancel = false;
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            Toast.makeText(mContext, info.getErrorInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "无法连接服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes with RESULT_OK once a WeChat payment was started and the pending order has been
        // set back to null by the time the user returns.
        if(isPaying && application.reChargeOrder == null) {
            iscancel = false;
            setResult(RESULT_OK);
            finish();
        }
    }
}
