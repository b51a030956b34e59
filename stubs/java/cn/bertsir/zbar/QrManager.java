/*
 * Stand-in for the zbar scanner's QrManager (cn.bertsir.zbar, not served by any registry): opens
 * the scan screen (QRActivity) with a QrConfig and hands its result to the caller's callback.
 */
package cn.bertsir.zbar;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import cn.bertsir.zbar.Qr.ScanResult;

public class QrManager {

    private static final QrManager INSTANCE = new QrManager();

    private QrConfig options;
    private OnScanResultCallback resultCallback;

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig options) {
        this.options = options;
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
        resultCallback = callback;
        Intent intent = new Intent(activity, QRActivity.class);
        intent.putExtra(QrConfig.EXTRA_THIS_CONFIG, options);
        activity.startActivity(intent);
    }

    OnScanResultCallback getResultCallback() {
        return resultCallback;
    }

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);

        /** The user asked to type the code instead; {@code activity} is the scan screen. */
        void onOpenInputDialog(AppCompatActivity activity);
    }
}
