package net.lanranor.appgrade.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.restricted.RestrictedFormAuthFragment;
import net.lanranor.appgrade.login.restricted.RestrictedLoginOptionFragment;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.util.ResourceManager;

/**
 * Login screen of a restricted event, opened when the user is logged out. The restricted login
 * fragments replace each other in content_frame and finish this activity, opening MainActivity,
 * once the user is logged in.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(AppgradeApplication.mainColor);
        }

        // On recreation the fragment manager restores the shown form by itself.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (ResourceManager.getFlag("login_exhibitor_enable")) {
                fragment = new RestrictedLoginOptionFragment();
            } else {
                fragment = new RestrictedFormAuthFragment();
            }
            // The first form is not added to the back stack, so Back from it leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
