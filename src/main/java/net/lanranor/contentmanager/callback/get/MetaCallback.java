/*
 * Stores fetched configuration metadata for an event through InsertionContentManager. When
 * fetching finishes, it reconfigures the app and announces the change with a local
 * CONFIG_BROADCAST.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

public class MetaCallback extends GenericCallback<RawConfig> {

    /**
     * Action of the local broadcast sent once metadata handling finishes; the intent carries no
     * extras.
     */
    public static final String CONFIG_BROADCAST = "config_broadcast";

    public MetaCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void saveData(RequestJson<RawConfig> rawConfigs) {
        InsertionContentManager.INSTANCE.manageMeta(rawConfigs,
                mParams.eventSlug);
    }

    /**
     * Reconfigures first, so the app already runs on the new metadata by the time the parent's
     * finish handling and the config broadcast reach listeners.
     */
    @Override
    protected void sendFinishedStatus() {

        //Reconfigure the app since the metadata was changed. 
        AppgradeApplication.reconfigure();

        super.sendFinishedStatus();

        Intent i = new Intent(CONFIG_BROADCAST);
        LocalBroadcastManager lbc = LocalBroadcastManager
                .getInstance(AppgradeApplication.getContext());
        lbc.sendBroadcast(i);
    }

    @Override
    protected void getPage() {
        // NOT USED
    }
}
