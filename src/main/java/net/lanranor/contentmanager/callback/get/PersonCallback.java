/*
 * Downloads people page by page for a type and language and hands each page to
 * InsertionContentManager to store under the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

public class PersonCallback extends GenericCallback<RawPerson> {

    public PersonCallback(RequestParams params) {
        super(params);
        
    }
    
    /**
     * Page number and page size come from the shared RequestParams, and this receives the reply.
     */
    @Override
    protected void getPage() {
        mParams.request.responsePerson(mParams.type,
                mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
    

    @Override  
    protected void saveData(RequestJson<RawPerson> rawPersons) {
        InsertionContentManager.INSTANCE.managePersons(rawPersons,
                mParams.eventSlug);
    }
}
