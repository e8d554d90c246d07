/*
 * Reports the outcome of a report-submission request to the UI through a local broadcast whose
 * action and extra key are defined on ReportFragment's companion; the ids the server returns are
 * not used.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.report.ReportFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateReportCallback implements Callback<List<Long>> {
    @Override
    public void failure(RetrofitError retrofitError) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> longs, Response response) {
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        // Taking both names from ReportFragment keeps this sender and that receiver on the same
        // action and key.
        Intent intent = new Intent(ReportFragment.Companion.getSEND_REPORT_BROADCAST());
        intent.putExtra(ReportFragment.Companion.getSEND_REPORT_STATUS(), success);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppgradeApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }
}
