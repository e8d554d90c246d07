/*
 * Pulls questions in pages and stores each page for the event. When fetching is done, it sends a
 * local update_question broadcast to notify listeners in the app.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

public class QuestionCallback extends GenericCallback<RawQuestion> {

	/**
	 * Action of the broadcast sent after the parent's finish handling; the intent carries no
	 * extras.
	 */
	public static final String BROADCAST_UPDATE_QUESTION = "update_question";

	public QuestionCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseQuestion(mParams.type, mParams.lastUpdate,
				mParams.language, mParams.source, mParams.page, mParams.rpp,
				this);
	}

	@Override
	protected void saveData(RequestJson<RawQuestion> rawQuestions) {
		InsertionContentManager.INSTANCE.manageQuestion(rawQuestions,
				mParams.eventSlug);
	}

	/**
	 * The parent's finish step runs first, so the question broadcast goes out only after it.
	 */
	@Override
	void sendFinishedStatus() {
		super.sendFinishedStatus();
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(AppgradeApplication.getContext());

		Intent intent = new Intent(BROADCAST_UPDATE_QUESTION);
		lbm.sendBroadcast(intent);
	}

}
