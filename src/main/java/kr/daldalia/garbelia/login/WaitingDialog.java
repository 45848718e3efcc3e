package kr.daldalia.garbelia.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kr.daldalia.garbelia.R;

/**
 * One app-wide progress dialog shown while a server call runs. cancelWaitingDialog is also called
 * from OkHttp's threads, so the dismissal always runs on the main thread.
 */
public class WaitingDialog {

    private static ProgressDialog waitingDialog;

    public static void showWaitingDialog(Context context) {
        cancelWaitingDialog();
        waitingDialog = ProgressDialog.show(context, context.getString(R.string.progress_title), "", true, false);
    }

    public static void cancelWaitingDialog() {
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                    waitingDialog = null;
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel.run();
        } else {
            new Handler(Looper.getMainLooper()).post(cancel);
        }
    }
}
