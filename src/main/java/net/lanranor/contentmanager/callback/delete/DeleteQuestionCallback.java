/*
 * Marks one question inactive locally after the server confirms its delete. It passes a
 * RawQuestion with the stored id and active 0, as a one-item list, through manageQuestion. It then
 * broadcasts INTERACTION_DELETE with status true. Failure only broadcasts false.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteQuestionCallback implements Callback<List<Long>> {

    private long mId;
    private RequestParams mParams;

    /**
     * Only the first id is kept, and an empty list makes get(0) throw.
     */
    public DeleteQuestionCallback(RequestParams params, List<Long> ids) {
        mParams = params;
        mId = ids.get(0);
    }

    /**
     * The ids returned by the server are ignored; mId alone selects the question.
     */
    @Override public void success(List<Long> items, Response response) {
        RawQuestion question = new RawQuestion();
        question.setId(mId);
        question.setActive(0);
        RequestJson<RawQuestion> requestJson = InsertionContentManager.INSTANCE.createListItem(question);
        InsertionContentManager.INSTANCE.manageQuestion(requestJson, mParams.eventSlug);
        sendFinishedStatus(true);
    }

    @Override public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean isSuccess) {
        Intent intent = new Intent("INTERACTION_DELETE");
        intent.putExtra("status", isSuccess);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
