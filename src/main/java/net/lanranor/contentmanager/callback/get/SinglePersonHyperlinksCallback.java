/*
 * Takes an extended person response and saves only the first hyperlink of its first person for the
 * event, after createListItem wraps it in a RequestJson. Failures are ignored.
 */
package net.lanranor.contentmanager.callback.get;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPersonExtended;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SinglePersonHyperlinksCallback implements Callback<RequestJson<RawPersonExtended>> {
    
    private RequestParams mParams;

    public SinglePersonHyperlinksCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void failure(RetrofitError arg0) {
        
    }

    @Override
    public void success(RequestJson<RawPersonExtended> persons, Response arg1) {
        // Nothing is stored when the content holds no person.
        if (persons.content.isEmpty()) {
            return;
        }
        // Only the first person is read; any further persons in the content are skipped.
        List hyperlinks = persons.content.get(0).getHyperlink();
        
        // With no hyperlinks nothing is written; when several exist, only hyperlinks.get(0) is
        // passed to createListItem and stored.
        if (hyperlinks != null && hyperlinks.size() > 0) {
            RequestJson hyperlink = InsertionContentManager.INSTANCE.createListItem(hyperlinks.get(0));
            InsertionContentManager.INSTANCE.manageHyperlinks(hyperlink, mParams.eventSlug);
        }
        
        
    }

}
