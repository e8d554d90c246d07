/*
 * Handles the server's reply to a request that creates a person. On success it mirrors the
 * submitted person into the local store under the id the server returned. In both cases it reports
 * the outcome through a local broadcast. The request parameters supply the event slug for the
 * local insert, and the stored body supplies the person's fields.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreatePersonCallback implements Callback<List<Long>> {
    /**
     * Action of the broadcast sent on both success and failure; receivers read the boolean extra
     * stored under SUCCESS.
     */
    public final static String PERSON_POST_BROADCAST = "PERSON_POST_BROADCAST";
    public final static String SUCCESS = "success";

    private RequestParams mParams;
    private NewPerson mNewPerson;

    public CreatePersonCallback(RequestParams params, NewPerson newPerson) {
        mParams = params;
        mNewPerson = newPerson;
    }

    @Override
    public void success(List<Long> list, Response response) {
        RawPerson rawPerson = new RawPerson();
        // The first element of the returned list becomes the local person's id, so the list must
        // hold at least one entry.
        rawPerson.setId(list.get(0));
        rawPerson.setType(mNewPerson.type);
        rawPerson.setTeam(User.getTeamId());
        rawPerson.setEmail(mNewPerson.email);
        // New rows are stored as active (1).
        rawPerson.setActive(1);
        rawPerson.setApid(mNewPerson.apid);

        InsertionContentManager.INSTANCE.managePersons(InsertionContentManager.INSTANCE.createListItem(rawPerson),
                mParams.eventSlug);

        // Success is signalled only after the local insert call has returned.
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(PERSON_POST_BROADCAST);
        intent.putExtra(SUCCESS, success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
