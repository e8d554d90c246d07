/*
 * Stores the person records from one non-paged response under the event slug; a failed request
 * changes nothing and sends no notice.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SinglePersonCallback implements Callback<RequestJson<RawPerson>> {
    
    private RequestParams mParams;

    public SinglePersonCallback (RequestParams params) {
        mParams = params;
    }

    @Override
    public void failure(RetrofitError arg0) {
        
    }

    /**
     * The whole RequestJson goes to managePersons, the same store call the paged person download
     * uses.
     */
    @Override
    public void success(RequestJson<RawPerson> person, Response arg1) {
        InsertionContentManager.INSTANCE.managePersons(person,
                mParams.eventSlug);
    }

}
