/*
 * Launch screen that asks a server for the current app version, offers to download and install a
 * different one, then moves on to the guide or login screen. onCreate reads the installed
 * versionName, and a background thread waits 500 ms before sending the version request through
 * HttpEngine; the reply arrives in onDataReceived or onDataReceiveException. Both callbacks end by
 * posting COMPARE_VERSION or START_MAIN to mHandler, so the comparison and the screen change run
 * on the main thread. Accepting the update dialog downloads update.apk to external storage behind
 * a progress dialog, checks its package name and signatures against the installed app, and hands
 * it to the system installer, whose return posts START_MAIN.
 */
package com.jaltania.jcsaler.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jaltania.jcsaler.ApkProvider;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.log.ALog;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4Preferences;
import com.jaltania.jcsaler.util.Util4String;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements HTTPDataReceiver {

    private static final String TAG = "SplashActivity";
    /**
     * Shares the value 1 with INSTALLAPK_MESSAGE without clashing, because this one is a Handler
     * message code and that one an activity request code.
     */
    private static final int COMPARE_VERSION = 1;
    /**
     * localCode is the installed versionName; code is the server's "versions" field; they are
     * compared as plain strings.
     */
    private String localCode;
    private String code;
    private View view;
    /**
     * Server-supplied appUrl with the fixed update host prepended; also copied into Global.appUrl.
     */
    private String updateUrl;

    private TextView progress1;
    private TextView progress2;
    private Dialog dialogRef;
    private ProgressBar progressBar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getLocalVerson();
        // The sleep runs off the main thread, so the splash layout stays visible for at least 500
        // ms before the request goes out.
        new Thread() {
            public void run() {
                SystemClock.sleep(500);
                detectionVersion();
            }

        }.start();
    }

    /*
     * 得到本地版本
     */
    private void getLocalVerson() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            localCode = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 忽略，本地版本保持为空
        }
    }

    /*
     * 检测服务器版本
     */
    private void detectionVersion() {
        // 拼接请求参数
        RequestParams params = new RequestParams();
        params.addParam("systemType", "1");
        params.addParam("appUser", "1");
        // 发送请求
        HttpEngine.sendRequest("http://update-host.example/versions/getFinalVersions.action", params, this);
    }

    /*
     * 比较本地版本和服务器版本
     */
    private void compareVersion() {
        // Only string equality is tested, so any difference, newer or older, prompts an update;
        // "1.2" against "1.2.0" counts as different.
        if (localCode.equals(code)) {
            ALog.i(TAG, "版本相同！");
            // Equal versions continue to the next screen after 1 s.
            mHandler.sendEmptyMessageDelayed(START_MAIN, 1000);// 进入下一个页面
        } else {
            ALog.i(TAG, "版本不相同，需要跟新！");
            showUpdataDialog();
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the main looper; it
     * handles COMPARE_VERSION and START_MAIN.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case COMPARE_VERSION:
                compareVersion();
                break;
            case START_MAIN:
                // 进入主界面
                if (Util4Preferences.getIsFirstGuide()) {
                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                    SplashActivity.this.finish();
                } else {
                    startActivity(new Intent(SplashActivity.this,GuideAcitvity.class));
                    SplashActivity.this.finish();
                    //渐变展示启动屏
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
                break;
            default:
                ALog.d(TAG, "no case");
                break;
            }

            super.handleMessage(msg);
        };
    };
    private static final int START_MAIN = 0;
    private static final int INSTALLAPK_MESSAGE = 1;

    @Override
    public void onDataReceived(String serviceName, String data) {
        try {
            String s = Util4String.validateJsonStr(data);
            JSONObject json = new JSONObject(s);
            // optInt returns 0 when "error" is missing, so such a reply counts as a failed request
            // and startup continues at once.
            int error = json.optInt("error");
            if (error == 1) {// 请求成功
                JSONObject result = json.optJSONObject("result");
                code = result.optString("versions");
                updateUrl = result.optString("appUrl");
                // The relative path from the reply is appended to the fixed host, e.g. "app/x.apk"
                // becomes the host followed by "app/x.apk".
                updateUrl = "http://update-host.example/" + updateUrl;
                Global.appUrl = updateUrl;
                // 比较版本
                mHandler.sendEmptyMessageDelayed(COMPARE_VERSION, 500);
            } else {
                mHandler.sendEmptyMessageDelayed(START_MAIN, 0);
            }
        } catch (JSONException e) {
            // An unparseable reply skips the version check and continues after 1 s.
            mHandler.sendEmptyMessageDelayed(START_MAIN, 1000);
            ALog.e(TAG, e);
        }

    }

    @Override
    public void onDataReceiveException(String serviceName, String params,
            Throwable exception) {
        // A failed request skips the version check and continues immediately.
        mHandler.sendEmptyMessageDelayed(START_MAIN, 0);

    }

    // 升级提示
    private String decription = "有新版本，快来更新吧！";

    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");
        // Not cancellable, so the dialog closes only through its two buttons.
        builer.setCancelable(false);
        builer.setMessage(decription);
        builer.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showProgress must run before downLoadApk because the download callbacks
                        // use dialogRef, progressBar1, progress1 and progress2, which it creates.
                        showProgress();
                        downLoadApk();
                    }
                });
        builer.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining continues startup after 100 ms.
                        mHandler.sendEmptyMessageDelayed(START_MAIN, 100);// 进入下一个页面
                    }
                });

        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /*
     * 下载apk
     */
    private void downLoadApk() {
        final HttpUtils httpUtils = new HttpUtils();
        // This path must match the one installApk reads back.
        httpUtils.download(updateUrl, Environment.getExternalStorageDirectory()
                + "/update.apk", new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                // installApk runs before the progress dialog is dismissed; on a signature mismatch
                // it deletes the file and continues startup itself.
                JCToast.show(getBaseContext(), 0, "下载成功！");
                installApk();
                dialogRef.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                JCToast.show(getBaseContext(), 1, "下载失败！");
                dialogRef.dismiss();
                mHandler.sendEmptyMessageDelayed(START_MAIN, 1000);// 进入下一个页面
            }

            @Override
            public void onLoading(long total, long current,
                    boolean isUploading) {
                // total is cast to int for the bar; the percentage uses long integer division,
                // e.g. 512 of 2048 bytes shows "25%".
                progressBar1.setMax((int) total);
                progressBar1.setProgress((int) current);
                progress1.setText(current + "/" + total);
                progress2.setText((100 * current / total) + "%");

            }
        });
    }

    private void showProgress() {
        // Inflated with no parent; the layout parameters are set on the dialog window below
        // instead.
        view = getLayoutInflater().inflate(R.layout.item_progressbar, null);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        progress1 = (TextView) view.findViewById(R.id.tv_progress1);
        progress2 = (TextView) view.findViewById(R.id.tv_progress2);
        dialogRef = new Dialog(this, R.style.add_dialog);
        dialogRef.setCanceledOnTouchOutside(false);
        dialogRef.setContentView(view);
        // Applied after setContentView so the dialog spans the screen width and wraps its content
        // height.
        dialogRef.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialogRef.show();
    }

    private void installApk() {

        File file = new File(Environment.getExternalStorageDirectory()
                + "/update.apk");
        if (!file.exists()) {
            return;
        }
        // A file that fails the check is deleted, reported as a failed download, and startup
        // continues after 1 s.
        if (!hasSameSignature(file)) {
            file.delete();
            JCToast.show(getBaseContext(), 1, "下载失败！");
            mHandler.sendEmptyMessageDelayed(START_MAIN, 1000);// 进入下一个页面
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // From Android 7 on a file:// URI may not leave the app: the installer gets a content:// one.
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkProvider.uriFor(file)
                : Uri.fromFile(file), "application/vnd.android.package-archive");
        // Lets the installer read the content URI returned for newer systems.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The request code is matched in onActivityResult, which continues startup whatever the
        // installer returns.
        startActivityForResult(intent, INSTALLAPK_MESSAGE);

    }

    /*
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSignature(File file) {
        PackageManager manager = getPackageManager();
        // Reads the archive's package name and signatures; the result is null when the file cannot
        // be parsed as a package.
        PackageInfo archive = manager.getPackageArchiveInfo(
                file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Fails closed: a missing archive, no signatures, or a different package name all reject
        // the file before the installed app is queried.
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = manager.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same number of signatures, equal in the same order.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the installer's request code continues startup; other request codes are ignored.
        switch (requestCode) {
        case INSTALLAPK_MESSAGE:
            mHandler.sendEmptyMessageDelayed(START_MAIN, 100);// 进入下一个页面
            break;
        }

    }

}
