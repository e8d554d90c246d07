/*
 * Callback through which a row tap reaches its owner, with the tapped view and position.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

public interface ItemClickListener
{
    void onClick(View view, int position);
}
