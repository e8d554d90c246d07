/*
 * Drives a paged download of one content type. A subclass requests the page held in the shared
 * RequestParams and stores each reply, and this class decides the next step. A reply with content
 * is saved; when pagination is on, page is incremented and the next page is requested. Paging
 * continues until a reply carries errors instead of content or the server answers 404. At the end
 * the latest server timestamp is saved for the type, then update and REQUEST_DONE are broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.net.SocketTimeoutException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class GenericCallback<T> implements Callback<RequestJson<T>> {

    private static final int NOT_FOUND = 404;
    protected RequestParams mParams;

    public GenericCallback(RequestParams params) {
        mParams = params;
    }

    @Override public void success(RequestJson<T> requestJson, Response response) {
        // A reply with neither content nor errors stops here without any broadcast.
        if (requestJson.content != null) {
            // A zero timestamp keeps the previous value; otherwise each later page overwrites it,
            // so the last page's value is saved.
            if (requestJson.last_update != 0) {
                mParams.responseLastUpdate = requestJson.last_update;
            }
            saveData(requestJson);
            if (mParams.hasPagination) {
                getNextPage();
            } else {
                finishRequest();
            }
        } else if (requestJson.errors != null) {
            // In this branch an earlier page's value wins: page 1 with 1500 followed by an error
            // reply with 1600 keeps 1500.
            if (mParams.responseLastUpdate == 0 && requestJson.last_update != 0) {
                mParams.responseLastUpdate = requestJson.last_update;
            }
            // This path ends the request like a normal last page.
            finishRequest();
        }
    }

    private void finishRequest() {
        saveLastUpdate();
        sendMessage();
    }

    @Override public void failure(RetrofitError error) {
        if (isErrorSocketTimeoutException(error)) {
            retryRequest();
        } else if (isErrorNotFound(error)) {
            finishRequest();
        } else {
            // Other failures save no timestamp and skip the update broadcast.
            sendFinishedStatus();
        }
    }

    private boolean isErrorNotFound(RetrofitError error) {
        // Network errors carry no response, so the null check keeps them out of the 404 path.
        return error.getResponse() != null && error.getResponse().getStatus() == NOT_FOUND;
    }

    private void retryRequest() {
        // Retries once per params object; later timeouts only report completion.
        if (mParams.hasPagination && mParams.isRequestFirstTry) {
            mParams.isRequestFirstTry = false;
            // page is unchanged, so the same page is requested again; requests without pagination
            // never retry.
            getPage();
        } else {
            sendFinishedStatus();
        }
    }

    private boolean isErrorSocketTimeoutException(RetrofitError error) {
        // Matches the exact class only, so a subclass of SocketTimeoutException is handled as an
        // ordinary failure.
        return (error.getCause() != null) && error.getCause().getClass().equals(SocketTimeoutException.class);
    }

    protected void getNextPage() {
        mParams.page++;
        getPage();
    }

    private void saveLastUpdate() {
        // With an empty type no timestamp is stored, but the finish broadcasts still go out.
        if (!TextUtils.isEmpty(mParams.type)) {
            UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, mParams.responseLastUpdate,
                    mParams.eventSlug);
        }
    }

    void sendMessage() {
        Intent intent = new Intent("update");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
        sendFinishedStatus();
    }

    void sendFinishedStatus() {
        Intent intent = new Intent("REQUEST_DONE");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    protected abstract void getPage();

    protected abstract void saveData(RequestJson<T> requestJson);
}
