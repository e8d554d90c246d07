/*
 * Shows a small menu dialog for one entity with report, cancel and, in some cases, block actions.
 * Report closes the menu and replaces the screen's content with a ReportFragment built from the
 * entity. Block is only wired up for logged-in users when the entity is a person or belongs to
 * someone. It opens a second confirmation dialog whose buttons both close the menu through the
 * callback passed in.
 */
package net.lanranor.appgrade.report

import android.support.v7.app.AlertDialog
import android.view.View

import net.lanranor.R
import net.lanranor.contentmanager.BlacklistManager
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Entity
import net.lanranor.model.User
import net.lanranor.util.ResourceManager

class ReportDialog(val activity: BaseActivity, val entity: Entity) {

    fun show() {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_report, null)
        val builder = AlertDialog.Builder(activity)
        builder.setView(view)
        // builder.show() returns the dialog instance, which the click listeners below need in
        // order to dismiss the menu.
        val alertDialog = builder.show()
        view.findViewById<View>(R.id.report).setOnClickListener {
            alertDialog.dismiss()
            activity.switchContent(ReportFragment.newInstance(entity))
        }
        // When this check fails, the block button's visibility is left as the layout defines it
        // and it gets no listener.
        if (User.isLoggedIn() && (entity.entity == "person" || entity.belongsToSomeone())) {
            view.findViewById<View>(R.id.block).visibility = View.VISIBLE;
            view.findViewById<View>(R.id.block).setOnClickListener {
                // Both confirmation buttons run this callback, so the menu closes whether the user
                // blocks or cancels.
                showBlockConfirmation {
                    alertDialog.dismiss()
                }
            }
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { alertDialog.dismiss() }
    }

    private fun showBlockConfirmation(action: () -> Unit) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(ResourceManager.getString(R.string.report_block_confirm_title))
                .setMessage(ResourceManager.getString(R.string.report_block_confirm_description))
                .setPositiveButton(ResourceManager.getString(R.string.report_block_confirm)) { dialog, id ->
                    // Blocks the person itself, or the owner of the reported entity
                    val participantId = if (entity.entity == "person") entity.id else entity.ownerId!!;
                    // The save is asynchronous, so the dialog closes without waiting for its
                    // result.
                    BlacklistManager.saveActionAsync(entity, "person", participantId.toString(), 1)
                    dialog.dismiss()
                    action()
                }
                .setNegativeButton(ResourceManager.getString(R.string.cancel)) { dialog, id ->
                    dialog.dismiss()
                    action()
                }
        builder.show()
    }

}
