/*
 * Stores menu responses through manageMenu. After the base REQUEST_DONE broadcast it also sends
 * menu_broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

public class MenuCallback extends GenericCallback<RawMenu> {

    public MenuCallback(RequestParams params) {
        super(params);
    }

    /**
     * Issues no request, so the paging and timeout-retry steps send nothing further for menus.
     */
    @Override protected void getPage() {
    }

    @Override protected void saveData(RequestJson<RawMenu> requestJson) {
        InsertionContentManager.INSTANCE.manageMenu(requestJson, mParams.eventSlug);
    }

    @Override protected void sendFinishedStatus() {
        // super runs first, so REQUEST_DONE is broadcast before menu_broadcast.
        super.sendFinishedStatus();
        Intent intent = new Intent("menu_broadcast");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
