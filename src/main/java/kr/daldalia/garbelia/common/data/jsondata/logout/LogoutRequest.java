/*
 * Wraps one nested logout result object. getResult returns null until setResult fills it.
 */
package kr.daldalia.garbelia.common.data.jsondata.logout;

public class LogoutRequest {

    private LogoutRequestResult result;

    public LogoutRequestResult getResult() {
        return result;
    }

    public void setResult(LogoutRequestResult result) {
        this.result = result;
    }
}
