/*
 * Stores the user's bookmarks in the local database and sends them to the server, and pulls the
 * user's and team's bookmarks back. saveActionAsync writes one bookmark locally and sends its
 * request at once. syncBookmarks runs a fixed chain: post unsynced active rows, then delete
 * unsynced inactive rows, then fetch. A step with nothing to send moves straight to the next step;
 * otherwise the request callback, which gets this manager, continues the chain through finishPost
 * or finishDelete. Each instance works on the one event slug given to init.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class BookmarkManager implements SyncManagerCallback {

	/**
	 * Set only by init; it filters the local query and picks the request params, so instances made
	 * with the bare constructor have no slug.
	 */
	private String mEventSlug;

	public BookmarkManager() {
	}

	// ****************************************************** BASIC OPERATIONS
	// *******************************************************************

	/**
	 * GUARDAR UN BOOKMARK
	 * 
	 * @param e
	 * @param type
	 * @param info
	 * @param value
	 * @param active
	 */
	public static void saveActionAsync(Entity e, String type, String info, long value, int active) {

		// CONTADOR DE BOOKMARKS DEL ACTIONBAR
		AppgradeDatabase.getInstance().updateBookmarkCount(type, e, active);

		// The entity's map holds at most one bookmark per type, so toggling an existing type
		// updates that bookmark instead of making a second one.
		Bookmark bookmark = e.getBookmarks().get(type);
		if (bookmark == null) {
			bookmark = new Bookmark();
			bookmark.setType(type);
		}

		bookmark.setEventSlug(e.getEventSlug());
		bookmark.setInfo(info.trim());
		bookmark.setActive(active);
		bookmark.setValue(value);
		bookmark.setMode(e.getEntity());

		// For an AsyncEntity the local id goes to the temp link and the link is its getRalfId
		// value; other entities use their own id as the link.
		if (e instanceof AsyncEntity) {
			bookmark.setTempLink(e.getId());
			bookmark.setLink(String.valueOf(((AsyncEntity) e).getRalfId()));
		} else {
			bookmark.setLink(String.valueOf(e.getId()));
		}

		// Both timestamps are seconds since the epoch.
		bookmark.setLastUpdate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setPubDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);

		// Unsynced rows are what retrieveBookmarksNotSynced selects during the sync chain.
		bookmark.setSynced(false);

		// FROM PERSON: ID DEL PERSON DEL USUARIO
		bookmark.setFromPerson(User.getParticipantId(e.getEventSlug()));

		// Cuando se crea el bookmark el ID es = 0
		if (bookmark.getId() == 0) {
			// An id of 0 means the row was never stored; createBookmark's returned id is kept so
			// later calls take the update or delete branch.
			bookmark.setId(AppgradeDatabase.getInstance().createBookmark(bookmark, e.getEventSlug()));
			e.getBookmarks().put(type, bookmark);
			RequestsManager.createBookmark(bookmark);
		} else {
			// Cuando se esta actualizando o eliminando el bookmark
			if (active == 1) {
				AppgradeDatabase.getInstance().updateBookmark(bookmark);
				RequestsManager.updateBookmark(bookmark);
			} else {
				// A row that never got a server id exists only locally and is deleted outright;
				// otherwise it is kept with active 0 and unsynced, so stepDelete can find it
				// again.
				e.getBookmarks().remove(type);
				long ralfId = bookmark.getRalfId();
				if (ralfId == 0) {
					AppgradeDatabase.getInstance().deleteBookmark(bookmark);
				} else {
					AppgradeDatabase.getInstance().updateBookmark(bookmark);
					RequestsManager.deleteBookmark(bookmark);
				}
			}
		}
	}

	public static void saveActionAsync(Entity e, String type, int active) {
		// The active flag also becomes the value: active 1 gives value 1, active 0 gives value 0,
		// with empty info.
		saveActionAsync(e, type, "", active, active);
	}

	/**
	 * Builds a fresh bookmark each call without touching the local database or the entity's
	 * bookmark map.
	 */
	public static void saveActionSync(Entity entity, String type, String name, String info) {
		Bookmark bookmark = new Bookmark();
		bookmark.setType(type);
		bookmark.setName(name);
		bookmark.setInfo(info);
		bookmark.setMode(entity.getEntity());
		bookmark.setLink(String.valueOf(entity.getId()));
		bookmark.setLastUpdate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setPubDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);

		bookmark.setSynced(false);
		bookmark.setActive(1);

		// FROM PERSON: ID DEL PERSON DEL USUARIO
		bookmark.setFromPerson(User.getParticipantId(entity.getEventSlug()));
		bookmark.setEventSlug(entity.getEventSlug());

		RequestsManager.createBookmarkSync(bookmark);
	}

	/**
	 * BORRA EL BOOKMARK EN EL SERVIDOR DE FORMA SINCRONICA.
	 */
	public static void deleteSync(Bookmark bookmark) {
		RequestsManager.deleteBookmarkSync(bookmark);
	}

	// *********************************************** SYNC OPERATIONS
	// **************************************************************
	/**
	 * INICIO DE LA SINCRONIZACION
	 */
	public synchronized void syncBookmarks() {

		// The chain must start with the post step; each later step is reached only from the one
		// before it.
		stepPost();

	}

	/**
	 * ENVIO CONTENIDOS CREADOS AL SERVIDOR
	 */
	private synchronized void stepPost() {
		// Active unsynced rows are posted; with none, the chain moves on to the delete step
		// without a request.
		List<Bookmark> bookmarks = retrieveBookmarksNotSynced(1);
		if (bookmarks.size() > 0) {
			createBookmarks(bookmarks);
		} else {
			stepDelete();
		}
	}

	/**
	 * Called through the SyncManagerCallback given to the create request.
	 */
	@Override
	public void finishPost() {
		stepDelete();
	}

	private synchronized void stepDelete() {
		// Inactive unsynced rows are the ones switched off locally and waiting for server removal.
		List<Bookmark> bookmarks = retrieveBookmarksNotSynced(0);
		if (bookmarks.size() > 0) {
			deleteBookmarks(bookmarks);
		} else {
			stepGet();
		}
	}

	@Override
	public void finishDelete() {
		stepGet();
	}

	private synchronized void stepGet() {

		getBookmarks();
	}

	public static BookmarkManager init(String eventSlug) {
		// The only place mEventSlug is set.
		BookmarkManager manager = new BookmarkManager();
		manager.mEventSlug = eventSlug;
		return manager;
	}

	// *************************************************************************************
	// *************************************************************************************

	// ---guardo en el servidor
	private void createBookmarks(List<Bookmark> bookmarks) {

		// Read bookmarks are split out by iterating a copy, so removing them from the original
		// list during the loop is allowed. Once removed, they are sent only by the unified-login
		// request, and only when that flag is on.
		List<Bookmark> readBookmarks = new ArrayList<Bookmark>();
		// Agrupo los bookmark de read para el unified login
		List<Bookmark> threadSafeList = new CopyOnWriteArrayList<Bookmark>(bookmarks);
		synchronized (this) {
			for (Bookmark bookmark : threadSafeList) {
				if (bookmark.getType().equals("read")) {
					readBookmarks.add(bookmark);
					bookmarks.remove(bookmark);
				}
			}
		}
		// ---Creo el bookmark de read para el evento de UL si esta activo
		if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())
				&& readBookmarks.size() > 0) {
			createBookmarkReadWithUnifiedLogin(readBookmarks, AppgradeApplication.getAppEventSlug());
		}

		// With no params the method returns without a request, so finishPost never runs and the
		// chain stops here.
		RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
		if (!hasAuthorization(params))
			return;

		List<CreateBookmark> bookmarksPost = new ArrayList<CreateBookmark>();
		for (Bookmark bookmark : bookmarks) {
			CreateBookmark cb = new CreateBookmark();
			cb.name = bookmark.getName();
			cb.info = bookmark.getInfo();
			cb.type = bookmark.getType();
			cb.mode = bookmark.getMode();
			cb.link = bookmark.getLink();
			cb.value = bookmark.getValue();
			cb.from_person = bookmark.getFromPerson();
			cb.pub_date = bookmark.getPubDate();
			bookmarksPost.add(cb);
		}

		// The callback gets the remaining bookmarks and this manager for finishPost.
		params.request.createBookmark(params.userId, bookmarksPost, params.source, new CreateBookmarkCallback(params,
				bookmarks, this));
	}

	/**
	 * Metodo para crear/guardar un bookmark de read para el evento de unified
	 * login
	 * 
	 * @param readBookmarks
	 * @param onEvent
	 */
	private void createBookmarkReadWithUnifiedLogin(List<Bookmark> readBookmarks, String onEvent) {
		// Params come from the app event slug passed in, not from mEventSlug.
		RequestParams params = RequestsManager.getRequestParamsForUser("read", onEvent);

		if (!hasAuthorization(params)) {
			return;
		}

		List<CreateBookmark> list = new ArrayList<CreateBookmark>();
		for (Bookmark bookmark : readBookmarks) {
			CreateBookmark cb = new CreateBookmark();
			cb.name = bookmark.getName();
			cb.info = bookmark.getInfo();
			cb.type = bookmark.getType();
			cb.mode = bookmark.getMode();
			cb.link = bookmark.getLink();
			cb.value = bookmark.getValue();
			cb.from_person = bookmark.getFromPerson();
			cb.pub_date = bookmark.getPubDate();
			list.add(cb);
		}

		params.request.createBookmark(params.userId, list, params.source, new CreateBookmarkCallback(params,
				readBookmarks, this));
	}

	// ---retorna los bookmarks
	private List<Bookmark> retrieveBookmarksNotSynced(int active) {

		// Only the slug is bound as an argument; active and the participant id are concatenated.
		// Rows whose link is '0' are left out.
		String sql = "SELECT * FROM bookmark WHERE sync = 0 AND active=" + active + " AND link!='0' "
				+ " AND from_person = " + User.getParticipantId(mEventSlug) + " AND event_slug = ?";

		Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, new String[] { String.valueOf(mEventSlug) });
		List<Bookmark> list = new CopyOnWriteArrayList<Bookmark>();

		// Each row becomes a Bookmark with its local id, server id and sync fields filled in.
		while (cursor.moveToNext()) {
			Bookmark b = new Bookmark();
			b.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			b.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			b.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			b.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			b.setName(cursor.getString(cursor.getColumnIndex("name")));
			b.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			b.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			b.setLink(cursor.getString(cursor.getColumnIndex("link")));
			b.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
			b.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			b.setType(cursor.getString(cursor.getColumnIndex("type")));
			b.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			b.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			b.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			list.add(b);
		}

		// Closed after the loop, so every row is read before the list is returned.
		cursor.close();

		return list;
	}

	private void deleteBookmarks(List<Bookmark> bookmarks) {
		// With no params nothing is sent and stepGet is not called, so the chain ends here.
		RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
		if (!hasAuthorization(params)) {
			return;
		}

		List<Long> values = new ArrayList<Long>();
		for (int i = 0; i < bookmarks.size(); i++) {
			// Rows without a server id are left out, because they can't be deleted remotely. If
			// none remain, no request is made and the chain moves straight on to the fetch step.
			if (bookmarks.get(i).getRalfId() != 0) {
				values.add(bookmarks.get(i).getRalfId());
			}
		}

		if (values.size() > 0) {
			params.request.deleteAllBookmark(params.userId, values, params.source, new DeleteBookmarkCallback(params,
					this));
		} else {
			stepGet();
		}
	}

	/**
	 * The user and team fetches are independent; each is skipped when its params are null, and
	 * both exclude comment bookmarks.
	 */
	private void getBookmarks() {
		RequestParams params = RequestsManager.getRequestParamsForUser("userbookmark", mEventSlug);
		if (hasAuthorization(params)) {
			params.request.responseUserBookmark(params.userId, "type!='comment'", params.lastUpdate, params.source,
					new BookmarkCallback(params));
		}

		params = RequestsManager.getRequestParamsForTeam("teambookmark", mEventSlug);
		if (hasAuthorization(params)) {
			params.request.responseTeamBookmark(params.userId, "type!='comment'", params.lastUpdate, params.source,
					new BookmarkCallback(params));
		}
	}

	/**
	 * Authorization here means only that request params were returned.
	 */
	private boolean hasAuthorization(RequestParams params) {
		return params != null;
	}
}
