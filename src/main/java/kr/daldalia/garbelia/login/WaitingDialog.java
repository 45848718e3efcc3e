package kr.daldalia.garbelia.login;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The app-wide progress dialog of a server call; the screens cancel it when the reply comes.
 * cancelWaitingDialog is also called from OkHttp's threads, so the dismissal runs on the main thread.
 */
public class WaitingDialog {

    private static ProgressDialog waitingDialog;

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
