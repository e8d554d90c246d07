package net.lanranor.contentmanager.callback.put;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;

import retrofit.Callback;

/*
 * This callback perform actions with the user's response from Retrofit:
 * success and failure.
 * On success the user's profile is updated in the database; the result is
 * broadcast to the register form.
 */
public class EditParticipantFormRegisterCallback extends EditMyParticipantCallback 
																			implements Callback<List<Long>>{
	
	/**
	 * Same update work as the parent; only the broadcast target differs.
	 */
	public EditParticipantFormRegisterCallback(RequestParams input, PersonBody person) {
		super(input, person);
	}
	
	/**
	 * Sends on "form_register_broadcast" so the register form gets the result in place of the
	 * login form.
	 */
	@Override
	protected void sendBroadcast(int loginStatus) {
		Intent intent = new Intent("form_register_broadcast");
		intent.putExtra("error", loginStatus);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
