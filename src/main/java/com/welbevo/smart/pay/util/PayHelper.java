/*
 * Starts WeChat and Alipay payments from an activity and routes the Alipay outcome to
 * PayResultActivity. onPayClick builds a quoted Alipay order string locally, signs it with
 * SignUtils and appends the signature and sign type, while aliPay takes a ready-made order string
 * from a PayBean. Both run PayTask.pay on a new thread and post the returned string to payHandler,
 * which extracts the resultStatus code and starts the result screen. wxPay copies fields from a
 * JSON object into a PayReq and sends it through the WeChat API after checking the app and partner
 * ids.
 */
package com.welbevo.smart.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welbevo.smart.bean.common.PayBean;
import com.welbevo.smart.pay.activity.PayResultActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 微信、支付宝支付帮助类 <br/>
 */
public class PayHelper {

    /**
     * Set as msg.what on every payment result message; payHandler does not read it.
     */
    private static final int SDK_PAY_FLAG = 1;

    // /////////////////////微信支付宝///////////////////////////
    private Activity activity;

    /**
     * 微信支付
     */
    private IWXAPI wxApi;

    /**
     * 支付宝支付
     */

    // 商户PID
    public static final String PARTNER = "\"ALIPAY_PARTNER_ID\"";
    // 商户收款账号
    public static final String SELLER_ID = "\"ALIPAY_PARTNER_ID\"";
    // 商户私钥
    public static final String RSA_PRIVATE_KEY = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC_KEY = "";

    // 支付结果交给PayResultActivity显示，结果形如 resultStatus={9000};memo={...};result={...}
    private Handler payHandler = new Handler() {

        // The handler is created without a looper argument, so it runs on the thread that
        // constructed PayHelper, not on the pay threads that send to it.
        @Override
        public void handleMessage(Message msg) {
            // Keeps only the digits inside resultStatus={...}; for example,
            // resultStatus={9000};memo={};result={} becomes 9000. Text without that pattern is
            // passed whole, and a null result becomes the string null, which the result screen
            // treats as a failure.
            String status = String.valueOf(msg.obj).replaceAll("(?s).*resultStatus=\\{(\\d*)\\}.*", "$1");
            activity.startActivity(new Intent(activity, PayResultActivity.class).putExtra("resultStatus", status));
        }
    };

    public PayHelper(Activity activity) {

        this.activity = activity;
    }

    public void onPayClick(View v) {

        // If any of the three constants is empty, a dialog is shown whose button finishes the
        // activity, and no payment starts.
        if (TextUtils.isEmpty(PayHelper.PARTNER) || TextUtils.isEmpty(PayHelper.RSA_PRIVATE_KEY)
                || TextUtils.isEmpty(PayHelper.SELLER_ID)) {
            new AlertDialog.Builder(activity).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            activity.finish();
                        }
                    }).show();
            return;
        }

        String orderInfo = buildOrderInfo("测试的商品", "该测试商品的详细描述", "0.01");

        // 对订单做RSA 签名
        String sign = signOrder(orderInfo);
        // If UTF-8 encoding fails, the raw signature is used unchanged.
        try {
            /**
             * 仅需要对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的订单信息
         */
        final String pay = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        // The final string is orderInfo&sign="…"&sign_type="RSA". PayTask.pay runs on a new
        // thread, and its result is posted to payHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(pay, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    private String buildOrderInfo(String subject, String body, String price) {

        // Builds key="value" pairs joined by &, with no trailing & after return_url, so onPayClick
        // can append &sign=... directly.
        String orderInfo = "partner=" + "\"" + PARTNER + "\"" + "&";
        // 签约卖家支付宝账号
        orderInfo += "seller_id=" + "\"" + SELLER_ID + "\"" + "&";
        // 商户网站唯一订单号
        orderInfo += "out_trade_no=\"" + getOutTradeNo() + "\"&";
        // 商品名称
        orderInfo += "subject=\"" + subject + "\"&";
        // 商品详情
        orderInfo += "body=\"" + body + "\"&";
        // 商品金额
        orderInfo += "total_fee=\"" + price + "\"&";
        // 服务器异步通知页面路径
        orderInfo += "notify_url=\"" + "http://notify.msp.hk/notify.htm" + "\"&";
        // 接口名称， 固定值
        orderInfo += "service=\"mobile.securitypay.pay\"&";
        // 支付类型， 固定值
        orderInfo += "payment_type=\"1\"&";
        // 参数编码， 固定值
        orderInfo += "_input_charset=\"utf-8\"&";
        // 未付款交易的超时时间
        orderInfo += "it_b_pay=\"30m\"&";

        // 支付宝处理完请求后的跳转路径
        orderInfo += "return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 获取外部订单号
     */
    private String getOutTradeNo() {

        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());

        Date date = new Date();

        String key = format.format(date);

        Random r = new Random();

        key = key + r.nextInt();

        // The 15-character id is ten characters from the month-to-second timestamp plus the first
        // five characters of the random int's decimal text; for example, a random 1234567890 adds
        // 12345, and a negative int contributes its minus sign.
        key = key.substring(0, 15);

        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    private String signOrder(String content) {
        return SignUtils.sign(content, RSA_PRIVATE_KEY);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public void wxPay(JsonObject contentJSON) {
        wxApi = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID");

        PayReq req = new PayReq();

        try {
            // The JSON's appid must equal the id used to create the API, and its partnerid must
            // equal the fixed partner value; otherwise a toast reports bad parameters and no
            // request is sent.
            if (!TextUtils.equals("WECHAT_APP_ID", getJsonField(contentJSON, "appid"))
                    || !TextUtils.equals("WECHAT_PARTNER_ID", getJsonField(contentJSON, "partnerid"))) {
                Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }
            req.appId = getJsonField(contentJSON, "appid");
            req.partnerId = getJsonField(contentJSON, "partnerid");
            req.prepayId = getJsonField(contentJSON, "prepayid");
            req.nonceStr = getJsonField(contentJSON, "noncestr");
            req.timeStamp = getJsonField(contentJSON, "timestamp");
            req.packageValue = getJsonField(contentJSON, "package");
            req.sign = getJsonField(contentJSON, "sign");
            req.extData = "app data"; // optional
        } catch (Exception e) {
            // Any exception while reading fields, such as a missing key, shows its message and
            // skips sendReq.
            Toast.makeText(activity, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();

            return;
        }
        wxApi.sendReq(req);
    }

    private String getJsonField(JsonObject contentJSON, String name) {

        JsonElement jsonElement = contentJSON.get(name);
        // Gson returns null for an absent member, so getAsString then throws; wxPay catches that
        // exception.
        return jsonElement.getAsString();
    }

    public void aliPay(PayBean.PaySign paySign) {
        // The order string is passed to PayTask as given, with no local signing.
        final String orderString = paySign.orderString;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderString, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * create the order info. 创建订单信息
     */
    private String buildAliSignString(PayBean.PaySign paySign) {
        // Returns null when the bean's partner or seller id differs from the constants.
        if (!TextUtils.equals(PARTNER, paySign.partner) || !TextUtils.equals(SELLER_ID, paySign.seller_id)) {
            return null;
        }

        // Values from the bean are appended without quotes, unlike in buildOrderInfo, while the
        // fixed service, payment type, charset and timeout fields keep their quotes.
        String orderInfo = "partner=" + paySign.partner;
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + paySign.seller_id;
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + paySign.out_trade_no;
        // 商品名称
        orderInfo += "&subject=" + paySign.subject;
        // 商品详情
        orderInfo += "&body=" + paySign.subject;
        // 商品金额
        orderInfo += "&total_fee=" + paySign.total_fee;
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + paySign.notify_url;
        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }

}
