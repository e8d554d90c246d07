/*
 * Completes a question-creation request. On success it rebuilds the submitted question as a local
 * raw record carrying the server-assigned id and hands it to the insertion manager for the
 * request's event. Success or failure is then reported through a local broadcast. The body passed
 * to the constructor supplies every field set here except the id and the active flag.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateQuestionCallback implements Callback<List<Long>> {
    private RequestParams mParams;
    private CreateQuestion mQuestion;

    public CreateQuestionCallback(RequestParams params, CreateQuestion question) {
        mParams = params;
        mQuestion = question;
    }

    @Override
    public void success(List<Long> list, Response response) {
        RawQuestion rawQuestion = new RawQuestion();
        // Server-assigned id, read from the first element of the returned list.
        rawQuestion.setId(list.get(0));
        rawQuestion.setMode(mQuestion.mode);
        rawQuestion.setLink(mQuestion.link);
        rawQuestion.setInfo(mQuestion.info);
        rawQuestion.setStatus(mQuestion.status);
        rawQuestion.setFromPerson(mQuestion.from_person);
        rawQuestion.setPubDate(mQuestion.pub_date);
        rawQuestion.setActive(1);

        InsertionContentManager.INSTANCE.manageQuestion(InsertionContentManager.INSTANCE.createListItem(rawQuestion),
                mParams.eventSlug);

        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        // The action and the extra key are literals here rather than constants, so a receiver must
        // register for exactly this action and read the boolean under "success".
        Intent intent = new Intent("question_send_broadcast");
        intent.putExtra("success", success);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppgradeApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }
}
