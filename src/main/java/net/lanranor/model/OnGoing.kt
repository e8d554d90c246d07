/*
 * Loads scheduled sessions from the app database into OnGoing objects in three shapes: a light
 * list for a time window, one full record, and a calendar list with bookmark and category flags.
 * Each loader walks a cursor from AppgradeDatabase, copies columns into fields, converts start and
 * end seconds to milliseconds, and closes the cursor. The full loader also pulls bookmarks,
 * persons, categories, hyperlinks and metadata flags. It then resolves the place name and company
 * places through getPlace while its cursor is still open.
 */
package net.lanranor.model

import android.database.Cursor
import android.text.TextUtils

import net.lanranor.database.AppgradeDatabase

class OnGoing : ScheduleEntity(ENTITY) {

    var slido: String? = null
    var company: Company? = null
    var placeName: String? = null
    var isQuestionEnable: Boolean = false
    var isRSVPEnable: Boolean = false
    var place: ArrayList<Place>? = null
    var persons: HashMap<String, List<Entity>>? = null
    /**
     * rsvpCount is filled only by retrieveData and questionPendingCount only by retrieveSessions,
     * so each stays 0 when an object comes from another loader.
     */
    var rsvpCount: Int = 0
    var questionCount: Int = 0
    var questionPendingCount: Int = 0

    companion object {
        const val ENTITY = "ongoing"
        const val TYPE_CONFERENCE = "conference"

        // Place name falls back from the session's own place to the linked place, then to the company's place
        private fun getPlace(cursor: Cursor, onGoing: OnGoing) {
            onGoing.placeName = cursor.getString(cursor.getColumnIndex("ongoing_place_name"))

            if (TextUtils.isEmpty(onGoing.placeName)) {
                onGoing.placeName = cursor.getString(cursor.getColumnIndex("place_name"))
            }

            // Company places load only when a company is set. retrieveData always sets one, so its
            // place list is always replaced, and it is empty when the company has no places.
            val company = onGoing.company
            if (company !== null) {
                if (TextUtils.isEmpty(onGoing.placeName)) {
                    // The company lookup runs only when both the session and linked place names
                    // were empty. If the company row is missing, placeName keeps that empty value.
                    val companyCursor = AppgradeDatabase.getInstance().retrieveCompanyById(company.id, company.eventSlug)

                    if (companyCursor.moveToFirst()) {
                        onGoing.placeName = companyCursor.getString(companyCursor.getColumnIndex("company_place_name"))
                    }
                    companyCursor.close()
                }

                val placeList = ArrayList<Place>()
                val placeCursor = AppgradeDatabase.getInstance().retrievePlaceByCompanyId(company.id, company.eventSlug)

                while (placeCursor.moveToNext()) {
                    val place = Place()
                    place.id = placeCursor.getLong(placeCursor.getColumnIndex("_id"))
                    place.name = placeCursor.getString(placeCursor.getColumnIndex("name"))

                    placeList.add(place)
                }

                placeCursor.close()

                onGoing.place = placeList
            }
        }

        private fun retrieveAllPersons(onGoingId: Long, eventSlug: String): HashMap<String, List<Entity>> {
            val cursor = AppgradeDatabase.getInstance().retrievePersonByOnGoingId(onGoingId, eventSlug)
            return Entity.getEntityHashMap(Person.ENTITY, cursor)
        }

        /**
         * This is the light list for a time window: only id, name, times, category and both
         * question counts are filled. ignoreTime is passed to the query unchanged.
         */
        fun retrieveSessions(startTimestamp: Long, endTimestamp: Long, ignoreTime: Boolean): List<OnGoing> {
            val onGoingList = ArrayList<OnGoing>()
            val cursor = AppgradeDatabase.getInstance().retrieveOnGoingSessionsByTime(startTimestamp,
                    endTimestamp, ignoreTime)

            while (cursor.moveToNext()) {
                val onGoing = OnGoing()
                onGoing.id = cursor.getLong(cursor.getColumnIndex("_id"))
                onGoing.name = cursor.getString(cursor.getColumnIndex("name"))
                // Stored times are seconds, so multiplying by 1000 gives milliseconds, for example
                // 1700000000 becomes 1700000000000.
                onGoing.startDate = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000
                onGoing.endDate = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000
                onGoing.categorySession = cursor.getString(cursor.getColumnIndex("category"))
                onGoing.questionCount = cursor.getInt(cursor.getColumnIndex("question_count"))
                onGoing.questionPendingCount = cursor.getInt(cursor.getColumnIndex("question_count_pending"))

                onGoingList.add(onGoing)
            }

            cursor.close()

            return onGoingList
        }

        /**
         * Expects a row for this id and event slug, since every read below uses the cursor right
         * after moveToFirst.
         */
        fun retrieveData(onGoingId: Long, eventSlug: String): OnGoing {
            val cursor = AppgradeDatabase.getInstance().retrieveOnGoingById(onGoingId, eventSlug)
            cursor.moveToFirst()

            val onGoing = OnGoing()
            onGoing.id = onGoingId
            onGoing.eventSlug = eventSlug
            onGoing.extId = cursor.getString(cursor.getColumnIndex("ext_id"))
            onGoing.name = cursor.getString(cursor.getColumnIndex("name"))
            onGoing.type = cursor.getString(cursor.getColumnIndex("type"))
            onGoing.info = cursor.getString(cursor.getColumnIndex("info"))
            onGoing.alarm = cursor.getInt(cursor.getColumnIndex("alarm")) == 1
            onGoing.slido = cursor.getString(cursor.getColumnIndex("slido"))
            onGoing.rsvpCount = cursor.getInt(cursor.getColumnIndex("rsvp_count"))
            onGoing.questionCount = cursor.getInt(cursor.getColumnIndex("question_count"))
            // This replaces the slug set from the argument with the row's own value. The bookmark,
            // person, category, hyperlink and meta lookups still pass the argument.
            onGoing.eventSlug = cursor.getString(cursor.getColumnIndex("event_slug"))
            onGoing.startDate = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000
            onGoing.endDate = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000
            onGoing.bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(onGoing, eventSlug)

            // The company is built from the joined company columns. Its id and eventSlug are what
            // getPlace uses to look up company name and places.
            val company = Company()
            company.id = cursor.getLong(cursor.getColumnIndex("company"))
            company.eventSlug = eventSlug
            company.name = cursor.getString(cursor.getColumnIndex("company_name"))
            company.photo = cursor.getString(cursor.getColumnIndex("company_photo"))

            onGoing.company = company

            onGoing.persons = retrieveAllPersons(onGoingId, eventSlug)
            onGoing.category = Entity.retrieveAllCategoriesByEntity(ENTITY, onGoing.id, eventSlug)
            onGoing.hyperlinks = Entity.retrieveHyperlinksByEntityId(ENTITY, onGoing.id, eventSlug)

            val database = AppgradeDatabase.getInstance()
            // Each flag is true only when the stored meta string is exactly "1"; any other value
            // gives false.
            onGoing.isQuestionEnable = database.retrieveMeta(ENTITY, onGoingId,
                    "question_enable", eventSlug) == "1"
            onGoing.isRSVPEnable = database.retrieveMeta(ENTITY, onGoingId, "rsvp_enable", eventSlug) == "1"

            // getPlace reads place name columns from this cursor, so it must run before the cursor
            // is closed.
            getPlace(cursor, onGoing)
            cursor.close()

            return onGoing
        }

        /**
         * When isFiltered is false, the filter arguments are ignored and fixed defaults are sent
         * instead: empty complement, favorited false, online true, and empty category ids and
         * search.
         */
        fun retrieveAllData(calendarId: Long, isFiltered: Boolean, listType: String, queryComplement: String, favorited: Boolean, online: Boolean, categoryIds: String?, search: String?): ArrayList<OnGoing> {
            var cursor: Cursor
            val onGoingList = ArrayList<OnGoing>()
            if (isFiltered) {
                cursor = AppgradeDatabase.getInstance().retrieveAllCalendarOnGoingsByType(calendarId, false, listType, queryComplement, favorited, online, categoryIds, search)
            } else {
                cursor = AppgradeDatabase.getInstance().retrieveAllCalendarOnGoingsByType(calendarId, false, listType, "", false, true, "", "")
            }

            while (cursor.moveToNext()) {
                val onGoing = OnGoing()
                // An empty category list and bookmark map are set first, so the !! accesses below
                // never meet null. Rows without flags still carry empty collections.
                onGoing.category = ArrayList()
                onGoing.bookmarks = HashMap()
                onGoing.id = cursor.getLong(cursor.getColumnIndex("_id"))
                onGoing.name = cursor.getString(cursor.getColumnIndex("name"))
                onGoing.startDate = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000
                onGoing.endDate = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000
                onGoing.alarm = cursor.getInt(cursor.getColumnIndex("alarm")) == 1

                // The favorite, rsvp and recommendation columns each add an active Bookmark under
                // their own key only when the value is 1. For example, favorite 1 and rsvp 0 leave
                // just the favorite entry.
                val favorite = cursor.getLong(cursor.getColumnIndex("favorite"))
                if (favorite == 1L) {
                    val bookmark = Bookmark()
                    bookmark.active = 1

                    onGoing.bookmarks!!.put("favorite", bookmark)
                }

                val rsvp = cursor.getLong(cursor.getColumnIndex("rsvp"))
                if (rsvp == 1L) {
                    val bookmark = Bookmark()
                    bookmark.active = 1

                    onGoing.bookmarks!!.put("rsvp", bookmark)
                }

                val recommendation = cursor.getLong(cursor.getColumnIndex("recommendation"))
                if (recommendation == 1L) {
                    val bookmark = Bookmark()
                    bookmark.active = 1

                    onGoing.bookmarks!!.put("recommendation", bookmark)
                }

                // At most one category is attached per row, and only when category_name is
                // non-empty.
                val categoryName = cursor.getString(cursor.getColumnIndex("category_name"))
                if (!TextUtils.isEmpty(categoryName)) {
                    val categoryRelation = Category()
                    categoryRelation.name = categoryName
                    categoryRelation.color = cursor.getString(cursor.getColumnIndex("category_color"))

                    onGoing.category!!.add(categoryRelation)
                }

                // One meta lookup runs per row, without an event slug. Only the RSVP flag is
                // loaded here, so isQuestionEnable stays false.
                onGoing.isRSVPEnable = AppgradeDatabase.getInstance().retrieveMeta(ENTITY, onGoing.id, "rsvp_enable") == "1"
                onGoingList.add(onGoing)
            }

            // The cursor from this query is closed once every row has been copied into the list.
            cursor.close()
            return onGoingList
        }
    }
}
