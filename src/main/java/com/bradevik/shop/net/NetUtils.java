/*
 * Wraps xUtils HTTP calls against NetConfig.BASE_URL and turns every outcome into one
 * NetResponseListener call. get, post and put send a relative path with a parameter map and log
 * both the request and the raw reply. They then unwrap a JSON envelope: code 0 passes the data
 * field with flag true, while any other code, a body that won't parse or a transport error passes
 * the raw body or an empty string with flag false. activityPost does the same against a different
 * envelope, and downLoad saves a file to external storage behind a progress dialog. Toasts use the
 * Context stored by init, so init should run before the first request.
 */
package com.bradevik.shop.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.bradevik.shop.utils.L;
import com.bradevik.shop.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetUtils {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile NetUtils instance;
    /**
     * Static and shared by every request; only init sets it, and it is used for toasts.
     */
    static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static NetUtils getInstance() {
        if (instance == null) {
            synchronized (NetUtils.class) {
                if (instance == null) {
                    instance = new NetUtils();
                }
            }
        }
        return instance;
    }


    /**
     * @param url               接口
     * @param params            请求参数
     * @param netResponseListen 回调
     */
    public void get(String url, Map<String, String> params, final NetResponseListener netResponseListen) {
        RequestParams requestParams = new RequestParams(NetConfig.BASE_URL + url);
        // str is built only for logging: path /a with id=5 logs BASE_URL/a?id=5& with a trailing
        // ampersand, and an empty or null map leaves just the trailing question mark.
        String str = NetConfig.BASE_URL + url + "?";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // For GET each entry becomes a query-string parameter; with a null or empty map
                // the bare URL is requested.
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
                str += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }
        L.d("request", str);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                L.d("result", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException when a key is missing, so a reply lacking
                    // code, data or msg goes to the catch and is reported as a failure even if its
                    // code is 0.
                    String status = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    String message = jsonObject.getString("msg");
                    // Success needs the code to read exactly 0; a numeric 0 also matches, because
                    // getString renders it as 0, but 00 does not.
                    if ("0".equals(status)) {
                        netResponseListen.onSuccess(data,true);
                    } else {
                        // Only a non-empty server message is toasted; the listener gets the whole
                        // raw reply, not data, so the caller can read code and msg itself.
                        if (message != null && !"".equals(message)) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                        netResponseListen.onSuccess(s,false);
                    }
                } catch (JSONException e) {
                    // A body that isn't JSON, or that lacks a required key, is handed over raw
                    // with flag false and no toast.
                    netResponseListen.onSuccess(s,false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                L.d("netError", throwable.toString());
                throwable.printStackTrace();
                ToastUtil.makeText(mContext, "请求服务器出错");
                netResponseListen.onSuccess("",false);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * @param url               接口
     * @param params            请求参数
     * @param netResponseListen 回调
     */
    public void post(String url, Map<String, Object> params, final NetResponseListener netResponseListen) {
        RequestParams requestParams = new RequestParams(NetConfig.BASE_URL + url);
        String str = NetConfig.BASE_URL + url + "?";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // For POST the entries are added as request parameters, so str is not the URL
                // actually sent; Object values are logged through their toString.
                requestParams.addParameter(entry.getKey(), entry.getValue());
                str += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }
        L.d("request", str);
        // The reply is unwrapped exactly as in get: code 0 yields data with true, and anything
        // else yields the raw reply or an empty string with false.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                L.d("result", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    String message = jsonObject.getString("msg");
                    if ("0".equals(status)) {
                        netResponseListen.onSuccess(data,true);
                    } else {
                        if (message != null && !"".equals(message)) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                        netResponseListen.onSuccess(s,false);
                    }
                } catch (JSONException e) {
                    netResponseListen.onSuccess(s,false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                L.d("netError", throwable.toString());
                throwable.printStackTrace();
                ToastUtil.makeText(mContext, "请求服务器出错");
                netResponseListen.onSuccess("",false);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * Same as post but sent with HttpMethod.PUT and String-valued parameters; the reply is
     * unwrapped the same way.
     */
    public void put(String url, Map<String, String> params, final NetResponseListener netResponseListen) {
        RequestParams requestParams = new RequestParams(NetConfig.BASE_URL + url);
        String str = NetConfig.BASE_URL + url + "?";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(),entry.getValue());
                str += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }
        L.d("request", str);
        x.http().request(HttpMethod.PUT, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                L.d("result", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    String message = jsonObject.getString("msg");
                    if ("0".equals(status)) {
                        netResponseListen.onSuccess(data,true);
                    } else {
                        if (message != null && !"".equals(message)) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                        netResponseListen.onSuccess(s,false);
                    }
                } catch (JSONException e) {
                    netResponseListen.onSuccess(s,false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                L.d("netError", throwable.toString());
                throwable.printStackTrace();
                ToastUtil.makeText(mContext, "请求服务器出错");
                netResponseListen.onSuccess("",false);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * @param url               接口
     * @param params            请求参数
     * @param netResponseListen 回调
     */
    public void activityPost(String url, Map<String, Object> params, final NetResponseListener netResponseListen) {
        RequestParams requestParams = new RequestParams(NetConfig.BASE_URL + url);
        // The connect timeout is 60*1000 ms, one minute; the other methods keep the xUtils
        // default.
        requestParams.setConnectTimeout(60*1000);
        String str = NetConfig.BASE_URL + url + "?";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
                str += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }
        L.d("request", str);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                L.d("result", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    // This envelope differs from the others: the text sits under message instead
                    // of msg and success is code 000000, so a reply with code 0 counts as a
                    // failure here.
                    String message = jsonObject.getString("message");
                    if ("000000".equals(status)) {
                        netResponseListen.onSuccess(data,true);
                    } else {
                        if (message != null && !"".equals(message)) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                        netResponseListen.onSuccess(s,false);
                    }
                } catch (JSONException e) {
                    netResponseListen.onSuccess(s,false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                L.d("netError", throwable.toString());
                throwable.printStackTrace();
                // Unlike the other methods, this error path toasts through Toast directly instead
                // of ToastUtil.
                Toast.makeText(mContext, "请求服务器出错", Toast.LENGTH_SHORT).show();
                netResponseListen.onSuccess("",false);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }


    /**
     * One callback for every outcome despite its name: flag tells success from failure, and
     * json_result holds data on success and the raw reply or an empty string otherwise.
     */
    public interface NetResponseListener {
        void onSuccess(String json_result, boolean flag);
    }

    /**
     * 下载 app
     * @param context
     */
    public static void downLoad(final Context context, String url, final CallBack callBack) {
        RequestParams params = new RequestParams(url);
        // The file is saved as App.apk inside a shopapp folder at the external storage root; mkdir
        // creates only that single folder level.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "shopapp");
        final String target = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "shopapp/App.apk";
        if (!file.exists()) file.mkdir();
        params.setSaveFilePath(target);
        // With autoRename off the file keeps target as its name, and target is the path later
        // handed to callBack.success.
        params.setAutoRename(false);
        // Created here but shown only from onLoading, so nothing appears until the first progress
        // report.
        final ProgressDialog mProgressDialog = new ProgressDialog(context);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage("正在下载中......");
                mProgressDialog.show();
                // Dividing by 1024 puts the bar in kilobytes: a total of 5,242,880 bytes and
                // current of 1,048,576 give a max of 5120 and a progress of 1024, so the bar shows
                // 20 percent.
                mProgressDialog.setMax((int) total / 1024);
                mProgressDialog.setProgress((int) current / 1024);
            }

            @Override
            public void onSuccess(File result) {
                mProgressDialog.dismiss();
                // Passes target, the path fixed above, rather than the File that xUtils returns.
                callBack.success(target);
                L.d("dowm","success");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mProgressDialog.dismiss();
                // Errors and cancellation both report through callBack.error, so callers can't
                // tell them apart.
                callBack.error();
                ex.printStackTrace();
                L.d("dowm", "onError" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mProgressDialog.dismiss();
                callBack.error();
                L.d("dowm", "onCancelled");
            }

            @Override
            public void onFinished() {
                // onFinished follows every terminal callback, so the dialog is dismissed here
                // again even after a path above has dismissed it.
                mProgressDialog.dismiss();
            }

        });
    }

    public interface CallBack {
        void success(String filePath);
        void error();
    }

        /**
         * 获取验证码
         *
         * @param telephone
         * @param netResponseListener
         */
        public void getCode(String telephone, NetResponseListener netResponseListener) {
            // Requests a verification code for the phone number through post, so success means
            // code 0 and the listener receives the data field.
            Map<String, Object> map = new HashMap<>();
            map.put("phoneNo", telephone);
            post("/merchant/merchantstaffinfo/sendCode", map, netResponseListener);
        }

}
