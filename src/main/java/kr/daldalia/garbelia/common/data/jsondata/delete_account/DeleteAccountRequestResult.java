/*
 * Carries the account-deletion success flag. As a primitive boolean, it reads false until it is
 * set.
 */
package kr.daldalia.garbelia.common.data.jsondata.delete_account;

public class DeleteAccountRequestResult {
    private boolean is_success;

    public boolean getIs_success() {
        return is_success;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }
}
