/*
 * Each redirect starts its target with NEW_TASK | CLEAR_TASK, which empties the current task so
 * the target becomes its only activity, and then finishes the caller. Subclasses call whichever
 * redirect fits.
 */
package kr.daldalia.garbelia;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import kr.daldalia.garbelia.intro.InformationActivity;
import kr.daldalia.garbelia.login.LoginActivity;

/**
 * Start screens' base: each redirect opens its screen in a cleared task and finishes this one, so
 * Back cannot return here.
 */
public class BaseActivity extends AppCompatActivity {

    protected void redirectToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // finish() is called after startActivity, once the new task has been requested.
        finish();
    }

    protected void redirectToInformationActivity() {
        Intent intent = new Intent(this, InformationActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void redirectToGARBELIAActivity() {
        Intent intent = new Intent(this, GARBELIAActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
