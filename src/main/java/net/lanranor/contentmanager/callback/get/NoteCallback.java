/*
 * Requests pages of notes for one user and saves each received page under the request's event
 * slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RequestJson;

public class NoteCallback extends GenericCallback<RawNote> {
    public NoteCallback(RequestParams params) {
        super(params);
    }

    /**
     * Unlike the other paged callbacks, notes are asked for by userId with no type or language.
     * Passing this sends each reply back to this callback.
     */
    @Override
    protected void getPage() {
        mParams.request.responseNote(mParams.userId,
                mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawNote> rawNotes) {
        InsertionContentManager.INSTANCE.manageNote(rawNotes,
                mParams.eventSlug);
    }
}
