/*
 * Routes downloaded content into the local database by type: each manage method wraps the
 * RequestJson and the event slug in the matching table Query object and calls its manage() at
 * once, so any storing happens inside those Query classes. createListItem builds a one-item
 * RequestJson stamped with the current time, which lets a single object take the same manage path
 * as a server reply. The object holds no state, so its methods can be called in any order, and
 * each call builds a fresh Query.
 */
package net.lanranor.database

import java.util.Calendar

import net.lanranor.database.model.ralf.RawAdvertisement
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RawBookmark
import net.lanranor.database.model.ralf.RawCategory
import net.lanranor.database.model.ralf.RawCompany
import net.lanranor.database.model.ralf.RawConfig
import net.lanranor.database.model.ralf.RawEntry
import net.lanranor.database.model.ralf.RawHyperlink
import net.lanranor.database.model.ralf.RawLead
import net.lanranor.database.model.ralf.RawMail
import net.lanranor.database.model.ralf.RawMenu
import net.lanranor.database.model.ralf.RawNote
import net.lanranor.database.model.ralf.RawOnGoing
import net.lanranor.database.model.ralf.RawPerson
import net.lanranor.database.model.ralf.RawPlace
import net.lanranor.database.model.ralf.RawProduct
import net.lanranor.database.model.ralf.RawQuestion
import net.lanranor.database.model.ralf.RawSubevent
import net.lanranor.database.model.ralf.RawWebView
import net.lanranor.database.model.ralf.RequestJson
import net.lanranor.database.table.AdvertisementQuery
import net.lanranor.database.table.BlacklistQuery
import net.lanranor.database.table.BookmarkQuery
import net.lanranor.database.table.CategoryQuery
import net.lanranor.database.table.CompanyQuery
import net.lanranor.database.table.EntryQuery
import net.lanranor.database.table.HyperlinkQuery
import net.lanranor.database.table.LeadQuery
import net.lanranor.database.table.MailQuery
import net.lanranor.database.table.MenuQuery
import net.lanranor.database.table.MetaQuery
import net.lanranor.database.table.NoteQuery
import net.lanranor.database.table.OnGoingQuery
import net.lanranor.database.table.PersonQuery
import net.lanranor.database.table.PlaceQuery
import net.lanranor.database.table.ProductQuery
import net.lanranor.database.table.QuestionQuery
import net.lanranor.database.table.SubeventQuery
import net.lanranor.database.table.WebViewQuery

object InsertionContentManager {

    /**
     * Wraps one object in a single-element list, for example a RawNote n becomes content [n] with
     * last_update set to now; the result fits the matching manage method's parameter.
     */
    fun <T>createListItem(obj: T): RequestJson<T> {
        val objs = ArrayList<T>()
        objs.add(obj)
        return createBDJson(objs)
    }

    private fun <T>createBDJson(content: List<T>): RequestJson<T> {
        val json = RequestJson<T>()
        // last_update is in whole seconds: the Calendar millis are divided by 1000 with integer
        // division, so 1700000000999 ms becomes 1700000000.
        json.last_update = (Calendar.getInstance().getTimeInMillis() / 1000)
        json.content = content
        return json
    }

    /**
     * A new Query is built on every call, so nothing carries over between calls; the eventSlug
     * passed in is the only event scoping applied here.
     */
    fun manageQuestion(questions: RequestJson<RawQuestion>, eventSlug: String) {
        QuestionQuery(questions, eventSlug).manage()
    }

    fun manageSubevent(subevents: RequestJson<RawSubevent>, eventSlug: String) {
        SubeventQuery(subevents, eventSlug).manage()
    }

    fun manageHyperlinks(hyperlinks: RequestJson<RawHyperlink>, eventSlug: String) {
        HyperlinkQuery(hyperlinks, eventSlug).manage()
    }

    fun manageMenu(menuItems: RequestJson<RawMenu>, eventSlug: String) {
        MenuQuery(menuItems, eventSlug).manage()
    }

    fun manageMeta(metaItems: RequestJson<RawConfig>, eventSlug: String) {
        MetaQuery(metaItems, eventSlug).manage()
    }

    fun manageProducts(products: RequestJson<RawProduct>, eventSlug: String) {
        ProductQuery(products, eventSlug).manage()
    }

    fun manageOnGoings(onGoing: RequestJson<RawOnGoing>, eventSlug: String) {
        OnGoingQuery(onGoing, eventSlug).manage()
    }

    fun manageCompany(company: RequestJson<RawCompany>, eventSlug: String) {
        CompanyQuery(company, eventSlug).manage()
    }

    /**
     * Persons are written through PersonQuery here, while EditPersonCallback updates the person
     * table's team column directly with SQL.
     */
    fun managePersons(person: RequestJson<RawPerson>, eventSlug: String) {
        PersonQuery(person, eventSlug).manage()
    }

    fun managePlaces(place: RequestJson<RawPlace>, eventSlug: String) {
        PlaceQuery(place, eventSlug).manage()
    }

    fun manageAdvertisements(advertisements: RequestJson<RawAdvertisement>, eventSlug: String) {
        AdvertisementQuery(advertisements, eventSlug).manage()
    }

    fun manageEntries(entries: RequestJson<RawEntry>, eventSlug: String) {
        EntryQuery(entries, eventSlug).manage()
    }

    fun manageCategory(categories: RequestJson<RawCategory>, eventSlug: String) {
        CategoryQuery(categories, eventSlug).manage()
    }

    fun manageWebView(webViews: RequestJson<RawWebView>, eventSlug: String) {
        WebViewQuery(webViews, eventSlug).manage()
    }

    fun manageMails(mail: RequestJson<RawMail>, eventSlug: String) {
        MailQuery(mail, eventSlug).manage()
    }

    fun manageBookmark(bookmark: RequestJson<RawBookmark>, eventSlug: String) {
        BookmarkQuery(bookmark, eventSlug).manage()
    }

    fun manageNote(note: RequestJson<RawNote>, eventSlug: String) {
        NoteQuery(note, eventSlug).manage()
    }

    fun manageLead(lead: RequestJson<RawLead>, eventSlug: String) {
        LeadQuery(lead, eventSlug).manage()
    }

    /**
     * Called from BlacklistCallback.saveData with the request's event slug.
     */
    fun manageBlacklist(blacklist: RequestJson<RawBlacklist>, eventSlug: String) {
        BlacklistQuery(blacklist, eventSlug).manage()
    }
}
