/*
 * Keeps the signed-in user's state per event in a SharedPreferences file named after the event
 * slug, and offers static reads of login flag, user id, login, authorization string, participant
 * id, premium level and team. logout picks which slugs to clear and hands each to logoutFromEvent.
 * logoutFromEvent removes the user's rows from the database, zeroes several tables' last-update
 * values, drops push tags and then blanks the preference keys. syncData runs the blacklist,
 * bookmark, note, lead and mail refreshes for the current event only while that event is logged
 * in. The instance fields form a plain holder that the static methods never read.
 */
package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.BlacklistManager;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.NoteManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.ResourceManager;

public class User {

	/**
	 * Keys in each event's preference file; clearSharedPreferences resets all but
	 * USER_LAST_USERNAME, which getLastUsername reads from the app event's file.
	 */
	public static final String USER_LOGGED_IN = "userLoggedIn";
	public static final String USER_AUTHORIZATION = "userAuthorization";
	public static final String USER_SESSION = "userApiKey";
	public static final String USER_USERNAME = "userUsername";
	public static final String USER_LAST_USERNAME = "userLastUsername";
	public static final String USER_ID = "userId";
	public static final String USER_PERSON_ID = "userParticipantId";

	private String id;
	private String name;
	private String password;
	private PersonBody person;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public PersonBody getPerson() {
		return person;
	}

	public void setPerson(PersonBody person) {
		this.person = person;
	}

	public static void logout(){
		// With unified login the app event and every subevent row returned by the database are
		// logged out together.
		if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
			logoutFromEvent(AppgradeApplication.getAppEventSlug());
			Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubevents();
			while (cursor.moveToNext()) {
				logoutFromEvent(cursor.getString(cursor.getColumnIndex("slug")));
			}
		} else {
			String periodicTimeText = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
			// An empty setting counts as 0; a non-numeric value makes parseInt throw
			// NumberFormatException out of logout.
			int periodicTime = TextUtils.isEmpty(periodicTimeText) ? 0 : Integer.parseInt(periodicTimeText);
			String eventSlug = AppgradeApplication.getCurrentEventSlug();
			// Example: "30" gives 30 > 0, so the app event slug is cleared; "" gives 0, so the
			// current event slug is cleared instead.
			logoutFromEvent(periodicTime > 0 ? AppgradeApplication.getAppEventSlug() : eventSlug);
		}
	}

	public static void logoutFromEvent(String eventSlug) {
		AppgradeDatabase.getInstance().deleteAllBlacklists(eventSlug);
		AppgradeDatabase.getInstance().deleteAllMails(eventSlug);
		AppgradeDatabase.getInstance().removeUserIdFromBookmarks(eventSlug);
		AppgradeDatabase.getInstance().removeUserRecommendations(eventSlug);
		AppgradeDatabase.getInstance().removeUserRSVP(eventSlug);
		AppgradeDatabase.getInstance().removeUserPollAnswers(eventSlug);
		AppgradeDatabase.getInstance().removeUserRatings(eventSlug);
		AppgradeDatabase.getInstance().removeUserAccessedEvents(eventSlug);
		// Only these five tables get their last-update value set to 0L for this slug.
		AppgradeDatabase.updateLastUpdateForTable("bookmark", 0L, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("mail", 0L, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("lead", 0L, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("userbookmark", 0L, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("teambookmark", 0L, eventSlug);
		NotificationManager.unsubscribe(eventSlug);

		// Preferences are blanked after the database and push tag work, so isLoggedIn stays true
		// for this slug until every step above has returned.
		clearSharedPreferences(eventSlug);
	}

	private static void clearSharedPreferences(String eventSlug){
		SharedPreferences.Editor editor = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE).edit();
		editor.putBoolean(USER_LOGGED_IN, false);
		editor.putString(USER_AUTHORIZATION, "");
		editor.putString(USER_USERNAME, "");
		editor.putString(USER_ID, "");
		editor.putString(USER_SESSION, "");
		// The participant id is stored as a long, so it is reset with putLong; 0L matches the
		// default that getParticipantId returns.
		editor.putLong(USER_PERSON_ID, 0L);
		editor.putBoolean("feedback_saved", false);
		editor.putString("feedback_user_name", "");
		editor.putString("feedback_user_mail", "");
		editor.putString("feedback_name", "");
		editor.putString("feedback_info", "");
		// commit writes synchronously, so reads right after logout see the blanked values.
		editor.commit();
	}

	@SuppressWarnings("ConstantConditions")
	public static boolean hasSuperUserAccess(){
		Person p = Person.retrieveMyData();
		// A person with id 0 is rejected before the login check.
		if(p.getId() == 0)
			return false;
		long premium = p.getPremium();
		// Premium levels that grant super user access
		return isLoggedIn() && (premium == 512L || premium == 1024L);
	}

	public static long getPremium(){
		// Skips the person lookup entirely when logged out and reports 0.
		return !isLoggedIn() ? 0 : Person.retrieveMyData().getPremium();
	}

	@SuppressWarnings("ConstantConditions")
	public static boolean isUserOwner(long participantId){
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
		boolean logged = preferences.getBoolean(USER_LOGGED_IN, false);
		long participant = preferences.getLong(USER_PERSON_ID, 0);
		// Both conditions must hold, so asking about participant 0 while logged out still returns
		// false.
		return logged && participant == participantId;
	}

	public static boolean isLoggedIn() {
		return isLoggedIn(AppgradeApplication.getCurrentEventSlug());
	}

	public static boolean isLoggedIn(String eventSlug) {
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
		// Missing file or key reads as false.
		return preferences.getBoolean(USER_LOGGED_IN, false);
	}

	public static long getParticipantId(){
		return getParticipantId(AppgradeApplication.getCurrentEventSlug());
	}

	public static long getParticipantId(String eventSlug) {
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
		return preferences.getLong(USER_PERSON_ID, 0);
	}

	public static String getLastUsername() {
		// Reads from the app event's file, not the current event's; "" when never stored.
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
		return preferences.getString(USER_LAST_USERNAME, "");
	}

	@SuppressWarnings("ConstantConditions")
	public static void saveSyncDate(){
		SharedPreferences.Editor editor = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).edit();
		// Wall-clock milliseconds; getLastSyncDate returns 0 until this has run once for the
		// current event.
		editor.putLong("userLastSync", Calendar.getInstance().getTimeInMillis());
		editor.commit();
	}

	@SuppressWarnings("ConstantConditions")
	public static long getLastSyncDate(){
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
		return preferences.getLong("userLastSync", 0);
	}

	public static void syncData(){
		if(!isLoggedIn())
			return;

		BlacklistManager.Companion.init(AppgradeApplication.getCurrentEventSlug()).syncBlacklist();
		BookmarkManager.init(AppgradeApplication.getCurrentEventSlug()).syncBookmarks();
		NoteManager.init(AppgradeApplication.getCurrentEventSlug()).syncNotes();
		LeadManager.init(AppgradeApplication.getCurrentEventSlug()).syncLeads();
		RequestsManager.getMails();
	}

	@SuppressWarnings("ConstantConditions")
	public static String getUserId() {
		return getUserId(AppgradeApplication.getCurrentEventSlug());
	}

	public static String getUserId(String eventSlug) {
		String userId = "";
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
		try{
			// SharedPreferences getLong throws ClassCastException when the key holds a String,
			// which the catch below turns into a String read.
			long longUserId = preferences.getLong(USER_ID, 0);
			if(longUserId != 0) {
				userId = String.valueOf(longUserId);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(USER_ID, userId);
			// The value is rewritten as a String, so later calls take the catch path. Example:
			// stored long 42 becomes "42"; long 0 becomes "".
			editor.commit();
		} catch (Exception e){
			userId = preferences.getString(USER_ID, "");
		}
		// A stored "0" is reported as "", the same as no user.
		return userId.equals("0") ? "" : userId;
	}

	@SuppressWarnings("ConstantConditions")
	public static String getLogin() {
		return getLogin(AppgradeApplication.getCurrentEventSlug());
	}

	public static String getLogin(String eventSlug) {
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
		return preferences.getString(USER_USERNAME, "");
	}

	@SuppressWarnings("ConstantConditions")
	public static String getPassHash() {
		return getPassHash(AppgradeApplication.getCurrentEventSlug());
	}

	public static String getPassHash(String eventSlug) {
		SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
		return preferences.getString(USER_AUTHORIZATION, "");
	}

	public static long getTeamId() {
		// The team comes from the database for the current event, not from preferences.
		return AppgradeDatabase.getInstance().getUserTeam(AppgradeApplication.getCurrentEventSlug());
	}

	public static long getTeamId(String eventSlug) {
		return AppgradeDatabase.getInstance().getUserTeam(eventSlug);
	}
}
