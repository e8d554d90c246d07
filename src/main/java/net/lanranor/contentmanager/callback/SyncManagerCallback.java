/*
 * Completion signals; the delete callbacks call finishDelete after removing local rows.
 */
package net.lanranor.contentmanager.callback;

public interface SyncManagerCallback {

    void finishDelete();

    void finishPost();
}
