/*
 * Wraps one nested result object for an account-deletion reply. getResult returns null until
 * setResult fills it.
 */
package kr.daldalia.garbelia.common.data.jsondata.delete_account;

public class DeleteAccountRequest {

    private DeleteAccountRequestResult result;

    public DeleteAccountRequestResult getResult() {
        return result;
    }

    public void setResult(DeleteAccountRequestResult result) {
        this.result = result;
    }
}
