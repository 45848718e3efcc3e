package kr.daldalia.garbelia.login;

/**
 * The screens call cancelWaitingDialog when a server reply comes (also on OkHttp's threads).
 * No screen shows a waiting dialog, so there is none to dismiss.
 */
public class WaitingDialog {

    public static void cancelWaitingDialog() {
    }
}
