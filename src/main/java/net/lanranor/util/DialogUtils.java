/*
 * Static helpers that build alert dialogs on an activity, with every text taken from string
 * resources through ResourceManager.
 */
package net.lanranor.util;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;

public class DialogUtils {

    /**
     * Tells the user that the action needs a login; the positive button opens the login screen.
     */
    public static void showLoginDialog(final BaseActivity activity) {
        // The builder uses the activity as its context, so call this on the main thread while that
        // activity is alive.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceManager.getString(R.string.login_required_title))
                .setMessage(ResourceManager.getString(R.string.login_required_description))
                .setCancelable(true)
                .setPositiveButton(ResourceManager.getString(R.string.login_access_title),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Hands over to the shared NavigationManager with the login mode
                                // and the link "login"; no explicit dismiss is needed, as
                                // AlertDialog buttons close the dialog on click.
                                NavigationManager.INSTANCE.open(activity, ListFragmentManager.MODE_LOGIN, "login");
                            }
                        })
                .setNegativeButton(ResourceManager.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        // Creates and displays the dialog in one call; no reference to it is kept.
        builder.show();
    }
}
