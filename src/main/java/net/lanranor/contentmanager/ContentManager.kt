/*
 * Pulls one event's content from a remote REST service, issuing one request per entity type. The
 * constructor binds a client to an event-specific base URL. update() issues every entity request
 * in a fixed order, counts them, then calls User's sync and save-sync-date steps, while
 * updateEntity() issues a single request chosen by name. Each send method builds a RequestParams
 * from the shared client, the event slug, the entity name and a pagination flag, passes its fields
 * to the matching paginated or unpaginated client method, and gives the same params to that
 * entity's callback. Every send increments the shared mRequestsCount, which only update() resets.
 */
package net.lanranor.contentmanager

import net.lanranor.contentmanager.callback.get.AdvertisementCallback
import net.lanranor.contentmanager.callback.get.CategoryCallback
import net.lanranor.contentmanager.callback.get.CompanyCallback
import net.lanranor.contentmanager.callback.get.EntryCallback
import net.lanranor.contentmanager.callback.get.HyperlinkCallback
import net.lanranor.contentmanager.callback.get.MenuCallback
import net.lanranor.contentmanager.callback.get.MetaCallback
import net.lanranor.contentmanager.callback.get.OnGoingCallback
import net.lanranor.contentmanager.callback.get.PersonCallback
import net.lanranor.contentmanager.callback.get.PlaceCallback
import net.lanranor.contentmanager.callback.get.ProductCallback
import net.lanranor.contentmanager.callback.get.QuestionCallback
import net.lanranor.contentmanager.callback.get.SubeventCallback
import net.lanranor.contentmanager.callback.get.WebViewCallback
import net.lanranor.model.User

/**
 * One instance serves exactly one event, because the slug is fixed at construction and baked into
 * the client's base URL.
 */
class ContentManager
/**
 * Constructor that creates the API client for the given event
 *
 * @param mEventSlug The slug string that identifies the event
 */
@JvmOverloads
constructor( // region Fields
    private val mEventSlug: String
) {

    // region Constant and Objects
    private val mRequest: RalfRequest

    // Number of send calls made since the last update() started; updateEntity() adds to it without
    // resetting, so it counts requests issued, not responses received.
    private var mRequestsCount = 0

    // endregion

    // region Constructor and Initializer

    init {
        // The slug is interpolated into the path, so every request from this instance targets that
        // event; constructor properties are initialized before init runs, so mEventSlug is already
        // set here.
        mRequest =
            RestManager.createRalfClient("https://content.service.example/api/v1_1/event/$mEventSlug", 120)
    }

    // endregion

    // region Public and private methods

    /**
     * Retrieve a content from Ralf considering the last sync date
     * Also saves it local sync date

     * @return Count of total requests that were sent
     */
    fun update(): Int {
        // Reset first so the returned value covers only this run and not earlier updateEntity()
        // calls.
        mRequestsCount = 0

        // Requests are issued in this order; only company, person and entry pass paginated = true
        // and so also send page and rpp.
        sendMetaRequest("config", false)
        sendMenuRequest("menu", false)
        sendCompanyRequest("company", true)
        sendOnGoingRequest("ongoing", false)
        sendWebViewRequest("webview", false)
        sendPersonRequest("person", true)
        sendEntryRequest("entry", true)
        sendProductRequest("product", false)
        sendPlaceRequest("place", false)
        sendCategoryRequest("category", false)
        sendAdvertisementRequest("advertisement", false)
        sendSubeventRequest("subevent", false)
        sendHyperlinkRequest("hyperlink", false)
        sendQuestionRequest("question", false)

        // Called right after the fourteen send calls return, with syncData before saveSyncDate;
        // whether responses have arrived by then depends on how the client runs its callbacks.
        User.syncData()
        User.saveSyncDate()

        // With all fourteen sends above, a run that throws nothing returns 14.
        return mRequestsCount
    }

    /**
     * Send a request to the API enpoint to retrieve a specific entity

     * @param entityName Name of the service to retrieve
     */
    fun updateEntity(entityName: String) {
        // Names are matched exactly with the same pagination flags as update(); "question" has no
        // case, so it and any unknown name fall into the empty else and send nothing. This path
        // neither resets the counter nor calls the User sync steps.
        when (entityName) {
            "config" -> sendMetaRequest("config", false)
            "menu" -> sendMenuRequest("menu", false)
            "company" -> sendCompanyRequest("company", true)
            "ongoing" -> sendOnGoingRequest("ongoing", false)
            "webview" -> sendWebViewRequest("webview", false)
            "person" -> sendPersonRequest("person", true)
            "entry" -> sendEntryRequest("entry", true)
            "product" -> sendProductRequest("product", false)
            "place" -> sendPlaceRequest("place", false)
            "category" -> sendCategoryRequest("category", false)
            "advertisement" -> sendAdvertisementRequest("advertisement", false)
            "subevent" -> sendSubeventRequest("subevent", false)
            "hyperlink" -> sendHyperlinkRequest("hyperlink", false)
            else -> {
            }
        }
    }

    // endregion

    // region Sends

    // region Hyperlinks
    private fun sendHyperlinkRequest(entity: String, paginated: Boolean) {
        // Built per call, so each request reads fresh values for type, lastUpdate, language,
        // source, page and rpp; the callback receives this same params object.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        // Only the paginated branch passes page and rpp, so the client is called with one of two
        // argument lists for the same entity.
        if (paginated) {
            mRequest.responseHyperlink(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, HyperlinkCallback(params)
            )
        } else {
            mRequest.responseHyperlink(
                params.type, params.lastUpdate, params.language, params.source,
                HyperlinkCallback(params)
            )
        }

        // Incremented once per send after the client call returns, in either branch; if that call
        // throws, the count is not increased.
        mRequestsCount++
    }

    // endregion

    // region WebView
    private fun sendWebViewRequest(entity: String, paginated: Boolean) {
        // Same pattern as sendHyperlinkRequest: params from the shared client and slug, branch on
        // paginated, callback built from those params.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseWebView(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, WebViewCallback(params)
            )
        } else {
            mRequest.responseWebView(
                params.type, params.lastUpdate, params.language, params.source,
                WebViewCallback(params)
            )
        }

        // Counts this WebView request toward the value update() returns.
        mRequestsCount++
    }

    // endregion

    // region Category
    private fun sendCategoryRequest(entity: String, paginated: Boolean) {
        // Category follows the shared pattern; update() and updateEntity() both send it
        // unpaginated.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseCategory(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, CategoryCallback(params)
            )
        } else {
            mRequest.responseCategory(
                params.type, params.lastUpdate, params.language, params.source,
                CategoryCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Entry
    private fun sendEntryRequest(entity: String, paginated: Boolean) {
        // update() and updateEntity() send entries paginated, so the first branch below is the one
        // taken from both callers.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseEntry(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, EntryCallback(params)
            )
        } else {
            mRequest.responseEntry(
                params.type, params.lastUpdate, params.language, params.source,
                EntryCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Advertisement
    private fun sendAdvertisementRequest(entity: String, paginated: Boolean) {
        // Advertisements are sent unpaginated by both callers, so only the second branch runs
        // today.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseAdvertisement(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, AdvertisementCallback(params)
            )
        } else {
            mRequest.responseAdvertisement(
                params.type, params.lastUpdate, params.language, params.source,
                AdvertisementCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Produtct
    private fun sendProductRequest(entity: String, paginated: Boolean) {
        // Products use the same params-then-branch sequence; the callback must get the same params
        // the request used so both see one entity name.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseProduct(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, ProductCallback(params)
            )
        } else {
            mRequest.responseProduct(
                params.type, params.lastUpdate, params.language, params.source,
                ProductCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Place
    private fun sendPlaceRequest(entity: String, paginated: Boolean) {
        // Place is requested without pagination from both callers.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responsePlace(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, PlaceCallback(params)
            )
        } else {
            mRequest.responsePlace(
                params.type, params.lastUpdate, params.language, params.source,
                PlaceCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Company
    private fun sendCompanyRequest(entity: String, paginated: Boolean) {
        // Company is one of the three paginated entities, so page and rpp from params are passed
        // in the first branch.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseCompany(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, CompanyCallback(params)
            )
        } else {
            mRequest.responseCompany(
                params.type, params.lastUpdate, params.language, params.source,
                CompanyCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Person
    private fun sendPersonRequest(entity: String, paginated: Boolean) {
        // Person is requested paginated by both callers, like company and entry.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responsePerson(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, PersonCallback(params)
            )
        } else {
            mRequest.responsePerson(
                params.type, params.lastUpdate, params.language, params.source,
                PersonCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region On going
    private fun sendOnGoingRequest(entity: String, paginated: Boolean) {
        // On-going content is fetched unpaginated; both callers request it under the "ongoing"
        // key.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseOnGoing(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, OnGoingCallback(params)
            )
        } else {
            mRequest.responseOnGoing(
                params.type, params.lastUpdate, params.language, params.source,
                OnGoingCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Menu
    private fun sendMenuRequest(entity: String, paginated: Boolean) {
        // Menu is requested unpaginated, right after config in update().
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseMenu(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, MenuCallback(params)
            )
        } else {
            mRequest.responseMenu(
                params.type, params.lastUpdate, params.language, params.source,
                MenuCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Meta
    private fun sendMetaRequest(entity: String, paginated: Boolean) {
        // Meta is sent under the entity name "config", and update() issues it first.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseMeta(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, MetaCallback(params)
            )
        } else {
            mRequest.responseMeta(
                params.type, params.lastUpdate, params.language, params.source,
                MetaCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Subevent
    private fun sendSubeventRequest(entity: String, paginated: Boolean) {
        // Subevent requests follow the shared pattern unpaginated.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseSubevent(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, SubeventCallback(params)
            )
        } else {
            mRequest.responseSubevent(
                params.type, params.lastUpdate, params.language, params.source,
                SubeventCallback(params)
            )
        }

        mRequestsCount++
    }

    // endregion

    // region Question
    private fun sendQuestionRequest(entity: String, paginated: Boolean) {
        // Reached only from update(); updateEntity() has no "question" case.
        val params = RequestParams(mRequest, mEventSlug, entity, paginated)

        if (paginated) {
            mRequest.responseQuestion(
                params.type, params.lastUpdate, params.language, params.source,
                params.page, params.rpp, QuestionCallback(params)
            )
        } else {
            mRequest.responseQuestion(
                params.type, params.lastUpdate, params.language, params.source,
                QuestionCallback(params)
            )
        }

        // The last increment in an update() run, bringing the total to 14.
        mRequestsCount++
    }

    // endregion

    // endregion
}
