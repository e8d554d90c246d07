/*
 * Declares the HTTP calls the app makes to its content backend, in the form Retrofit 1's
 * RestAdapter turns into a proxy. The calls cover paged and unpaged reads of content collections,
 * reads scoped to a user or team, batch creates, updates and deletes of user data, multipart image
 * and backup uploads, and attendee sign-in and password recovery. Every method returns nothing and
 * takes its callback as the last argument, so each call runs asynchronously and hands its parsed
 * result or error to that callback. Most write calls send a list body, so one request can carry
 * several records, and most calls add a source query value.
 */
package net.lanranor.contentmanager

import net.lanranor.contentmanager.callback.delete.DELETEBODY
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback
import net.lanranor.contentmanager.callback.delete.DeleteBlacklistCallback
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback
import net.lanranor.contentmanager.callback.get.SinglePersonCallback
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback
import net.lanranor.contentmanager.callback.post.CreateEntryCallback
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback
import net.lanranor.contentmanager.callback.post.CreateLeadCallback
import net.lanranor.contentmanager.callback.post.CreateMailCallback
import net.lanranor.contentmanager.callback.post.CreateNoteCallback
import net.lanranor.contentmanager.callback.post.CreateOrganizationLeadCallback
import net.lanranor.contentmanager.callback.post.CreatePersonCallback
import net.lanranor.contentmanager.callback.post.CreateQuestionCallback
import net.lanranor.contentmanager.callback.post.CreateReportCallback
import net.lanranor.contentmanager.callback.post.LeadBackupCallback
import net.lanranor.contentmanager.callback.post.LeadImageCallback
import net.lanranor.contentmanager.callback.post.NoteImageCallback
import net.lanranor.contentmanager.callback.post.PersonImageCallback
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback
import net.lanranor.contentmanager.callback.post.UploadImageCallback
import net.lanranor.contentmanager.callback.post.UploadLeadImageCallback
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBlacklist
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash
import net.lanranor.contentmanager.callback.put.EditMyInterestCallback
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback
import net.lanranor.contentmanager.callback.put.EditPersonCallback
import net.lanranor.contentmanager.callback.put.TriggerLeadBackupCallback
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBlacklist
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion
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
import net.lanranor.database.model.ralf.RawPersonExtended
import net.lanranor.database.model.ralf.RawPlace
import net.lanranor.database.model.ralf.RawProduct
import net.lanranor.database.model.ralf.RawQuestion
import net.lanranor.database.model.ralf.RawSubevent
import net.lanranor.database.model.ralf.RawWebView
import net.lanranor.database.model.ralf.RequestJson
import net.lanranor.model.User

import retrofit.Callback
import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.HEAD
import retrofit.http.Headers
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Part
import retrofit.http.Path
import retrofit.http.Query
import retrofit.mime.TypedFile

/**
 * Retrofit parses each method of this interface on its own, so overloaded names are allowed;
 * Kotlin picks the paged or unpaged variant by argument count when the code is compiled. Every
 * relative path starts with a slash and is appended to the adapter's endpoint. Path values are
 * URL-encoded before substitution, so a value containing a slash cannot add extra path segments.
 */
interface RalfRequest {

    /**
     * The id fills the {id} segment and nothing else is sent, not even source or language. The
     * result goes to a dedicated callback class instead of a generic Callback, so parsing and
     * handling of the person live in that class.
     */
    @GET("/person/{id}")
    fun getSinglePerson(
            @Path("id") personId: Long?,
            callback: SinglePersonCallback
    )

    /**
     * This uses the same path and the same NewPerson body type that createLeadTeamMember sends
     * with POST. Only the HTTP verb separates an update from a creation here, so a change to
     * NewPerson affects both calls.
     */
    @PUT("/person")
    fun updateLeadTeamMember(
            @Body requestBody: List<NewPerson>,
            @Query("source") identifier: String,
            callback: EditPersonCallback
    )

    /**
     * createNote and updateNote share the path, the body type and the callback class, and differ
     * only in POST versus PUT. The callback therefore cannot tell from its own type which of the
     * two requests it is answering.
     */
    @POST("/user/{user_identifier}/note")
    fun createNote(
            @Path("user_identifier") user_identifier: String,
            @Body requestBody: List<CreateNote>,
            @Query("source") identifier: String,
            callback: CreateNoteCallback
    )

    /**
     * PUT with the same CreateNote list as createNote. Each element in the list is sent in one
     * request, so an empty list still produces a request with an empty JSON array.
     */
    @PUT("/user/{user_identifier}/note")
    fun updateNote(
            @Path("user_identifier") user_identifier: String,
            @Body requestBody: List<CreateNote>,
            @Query("source") identifier: String,
            callback: CreateNoteCallback
    )

    /**
     * updateLead, updateLeadAttachments and triggerLeadBackup all PUT to this same lead path. On
     * the client side, only the body type and the callback separate them, so the body shape is
     * what marks a full lead update versus an attachment change.
     */
    @PUT("/user/{user_identifier}/lead")
    fun updateLead(
            @Path("user_identifier") user_identifier: String,
            @Body requestBody: List<CreateLead>,
            @Query("source") identifier: String,
            callback: CreateLeadCallback
    )

    /**
     * Sends only attachment data as UpdateImageLead records to the lead path and reads the reply
     * as a plain list of Long values, with no dedicated callback class.
     */
    @PUT("/user/{user_identifier}/lead")
    fun updateLeadAttachments(
            @Path("user_identifier") user_identifier: String,
            @Body requestBody: List<UpdateImageLead>,
            @Query("source") identifier: String,
            callback: Callback<List<Long>>
    )

    /**
     * The place_type segment chooses the collection, while the RequestJson<RawPlace> callback type
     * decides how the reply is parsed, so the string passed must name a collection whose items fit
     * RawPlace. Query values follow parameter order. For example, type "place", lastUpdate 0,
     * language "en", source "app", page 2 and rpp 50 produce
     * /place?last_update=0&language=en&source=app&page=2&rpp=50.
     */
    @GET("/{place_type}")
    fun responsePlace(
            @Path("place_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawPlace>>
    )

    /**
     * The unpaged twin of the call above: it sends the same request without any page or rpp query
     * parameters.
     */
    @GET("/{place_type}")
    fun responsePlace(
            @Path("place_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawPlace>>
    )

    /**
     * Same template as responsePlace, but the reply is parsed as RawSubevent. The type string must
     * therefore name a collection whose items match that model, or the JSON is read into the wrong
     * fields.
     */
    @GET("/{subevent_type}")
    fun responseSubevent(
            @Path("subevent_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawSubevent>>
    )

    @GET("/{subevent_type}")
    fun responseSubevent(
            @Path("subevent_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawSubevent>>
    )

    /**
     * Only the annotation value category_type matters for substitution, not the Kotlin parameter
     * name. Renaming the parameter is therefore harmless, but renaming the annotation key without
     * changing the path breaks the request.
     */
    @GET("/{category_type}")
    fun responseCategory(
            @Path("category_type") category_type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawCategory>>
    )

    @GET("/{category_type}")
    fun responseCategory(
            @Path("category_type") category_type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawCategory>>
    )

    /**
     * Items come back as RawPerson. The richer RawPersonExtended shape is only fetched one person
     * at a time through getSinglePersonExtended.
     */
    @GET("/{person_type}")
    fun responsePerson(
            @Path("person_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawPerson>>
    )

    @GET("/{person_type}")
    fun responsePerson(
            @Path("person_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawPerson>>
    )

    /**
     * Product, menu, hyperlink, advertisement and entry reads below all follow this paged/unpaged
     * pair pattern. They differ only in the RequestJson item type used to parse the reply.
     */
    @GET("/{product_type}")
    fun responseProduct(
            @Path("product_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawProduct>>
    )

    @GET("/{product_type}")
    fun responseProduct(
            @Path("product_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawProduct>>
    )

    @GET("/{menu_type}")
    fun responseMenu(
            @Path("menu_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawMenu>>
    )

    @GET("/{menu_type}")
    fun responseMenu(
            @Path("menu_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawMenu>>
    )

    @GET("/{hyperlink_type}")
    fun responseHyperlink(
            @Path("hyperlink_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawHyperlink>>
    )

    @GET("/{hyperlink_type}")
    fun responseHyperlink(
            @Path("hyperlink_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawHyperlink>>
    )

    @GET("/{advertisement_type}")
    fun responseAdvertisement(
            @Path("advertisement_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawAdvertisement>>
    )

    @GET("/{advertisement_type}")
    fun responseAdvertisement(
            @Path("advertisement_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawAdvertisement>>
    )

    /**
     * Entries read here come from the collection named by the path. User-created entries are sent
     * through createEntry and removed through deleteEntry on the user-scoped path instead.
     */
    @GET("/{entry_type}")
    fun responseEntry(
            @Path("entry_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawEntry>>
    )

    @GET("/{entry_type}")
    fun responseEntry(
            @Path("entry_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawEntry>>
    )

    /**
     * Scoped to a team instead of a type segment. Unlike the content reads, it sends no language
     * parameter, so lead data is requested without any language selection.
     */
    @GET("/team/{team_id}/lead")
    fun responseLead(
            @Path("team_id") team_id: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawLead>>
    )

    /**
     * The unpaged team lead read: the same path and last_update and source values, with no page or
     * rpp.
     */
    @GET("/team/{team_id}/lead")
    fun responseLead(
            @Path("team_id") team_id: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawLead>>
    )

    /**
     * The blacklist has only this unpaged form, so the whole list for the user is requested in one
     * call, filtered only by last_update.
     */
    @GET("/user/{user_identifier}/blacklist")
    fun responseUserBlacklist(
            @Path("user_identifier") user_identifier: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawBlacklist>>
    )

    /**
     * Notes are user-scoped and, like leads, carry no language parameter. The user_identifier
     * fills the path, while identifier becomes the source query value.
     */
    @GET("/user/{user_identifier}/note")
    fun responseNote(
            @Path("user_identifier") user_identifier: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawNote>>
    )

    @GET("/user/{user_identifier}/note")
    fun responseNote(
            @Path("user_identifier") user_identifier: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawNote>>
    )

    /**
     * Mail is read from /user/{user_identifier}/mail. It is written through createMessage,
     * createAppointment and createMeeting, which post to other paths, so the read and write paths
     * are not symmetric.
     */
    @GET("/user/{user_identifier}/mail")
    fun responseMail(
            @Path("user_identifier") user_identifier: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawMail>>
    )

    @GET("/user/{user_identifier}/mail")
    fun responseMail(
            @Path("user_identifier") user_identifier: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawMail>>
    )


    /**
     * The Content-Type header replaces the type the converter would give the body. PersonBody is
     * still serialized by the converter, but the request labels it text/plain. Both type and id
     * fill path segments, so one method can edit any entity reached as /{type}/{id}.
     */
    @Headers("Content-Type: text/plain")
    @PUT("/{type}/{id}")
    fun editMyParticipant(
            @Path("type") type: String,
            @Path("id") id: Long,
            @Body reqBody: PersonBody,
            @Query("source") identifier: String,
            callback: EditMyParticipantCallback
    )

    /**
     * Sends a list of PersonCategory records to /{type} with the same text/plain labelling as
     * editMyParticipant. The caller's type string alone decides which collection receives the
     * interests.
     */
    @Headers("Content-Type: text/plain")
    @PUT("/{type}")
    fun editMyInterest(
            @Path("type") type: String,
            @Body reqBody: List<PersonCategory>,
            @Query("source") identifier: String,
            callback: EditMyInterestCallback
    )

    /**
     * The where value is passed through unchanged as a URL-encoded query parameter, so its filter
     * syntax is set entirely by the caller. The paged form adds page and rpp after source.
     */
    @GET("/user/{user_identifier}/bookmark")
    fun responseUserBookmark(
            @Path("user_identifier") user_identifier: String,
            @Query("where") where: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawBookmark>>
    )

    @GET("/user/{user_identifier}/bookmark")
    fun responseUserBookmark(
            @Path("user_identifier") user_identifier: String,
            @Query("where") where: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawBookmark>>
    )

    /**
     * The team-scoped bookmark read mirrors the user-scoped one, including the caller-built where
     * filter, and is parsed into the same RawBookmark model.
     */
    @GET("/team/{team_id}/bookmark")
    fun responseTeamBookmark(
            @Path("team_id") team_id: String,
            @Query("where") where: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawBookmark>>
    )

    @GET("/team/{team_id}/bookmark")
    fun responseTeamBookmark(
            @Path("team_id") team_id: String,
            @Query("where") where: String,
            @Query("last_update") lastUpdate: Long,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawBookmark>>
    )

    /**
     * A HEAD response has no body under HTTP, so whatever BookmarkCountCallback reports can only
     * come from the status line and headers. This call sends neither source nor last_update.
     */
    @HEAD("/{entity}/{id}/bookmark")
    fun responseEntityBookmarkCount(
            @Path("entity") entity: String,
            @Path("id") id: Long,
            @Query("where") where: String,
            callback: BookmarkCountCallback
    )

    /**
     * Web view items follow the same paged/unpaged content template and are parsed as RawWebView.
     */
    @GET("/{webview_type}")
    fun responseWebView(
            @Path("webview_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawWebView>>
    )

    @GET("/{webview_type}")
    fun responseWebView(
            @Path("webview_type") type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawWebView>>
    )

    @GET("/{ongoing_type}")
    fun responseOnGoing(
            @Path("ongoing_type") type: String,
            @Query("last_update") last_update: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawOnGoing>>
    )

    @GET("/{ongoing_type}")
    fun responseOnGoing(
            @Path("ongoing_type") type: String,
            @Query("last_update") last_update: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawOnGoing>>
    )

    /**
     * Items from the meta collection are parsed as RawConfig, so the type string passed must lead
     * to config-shaped JSON.
     */
    @GET("/{meta_type}")
    fun responseMeta(
            @Path("meta_type") meta_type: String,
            @Query("last_update") last_update: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawConfig>>
    )

    @GET("/{meta_type}")
    fun responseMeta(
            @Path("meta_type") meta_type: String,
            @Query("last_update") last_update: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawConfig>>
    )

    /**
     * Company reads follow the same template, parsed into RawCompany.
     */
    @GET("/{company_type}")
    fun responseCompany(
            @Path("company_type") company_type: String,
            @Query("last_update") last_update: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawCompany>>
    )

    @GET("/{company_type}")
    fun responseCompany(
            @Path("company_type") company_type: String,
            @Query("last_update") last_update: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawCompany>>
    )

    /**
     * Questions read here use the content template with a language value. User-created questions
     * are posted, updated and deleted through the user-scoped question path further down.
     */
    @GET("/{question_type}")
    fun responseQuestion(
            @Path("question_type") question_type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            @Query("page") page: Int,
            @Query("rpp") rpp: Int,
            callback: Callback<RequestJson<RawQuestion>>
    )

    @GET("/{question_type}")
    fun responseQuestion(
            @Path("question_type") question_type: String,
            @Query("last_update") lastUpdate: Long,
            @Query("language") language: String,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawQuestion>>
    )

    /**
     * Uses the same path as the HEAD count call but with GET, so it returns the bookmark records
     * themselves. It sends source but neither last_update nor paging.
     */
    @GET("/{entity}/{id}/bookmark")
    fun responseEntityBookmark(
            @Path("entity") entity: String,
            @Path("id") id: Long,
            @Query("source") identifier: String,
            callback: Callback<RequestJson<RawBookmark>>
    )

    /**
     * Posts one or more questions in a single request. The reply is handled by
     * CreateQuestionCallback.
     */
    @POST("/user/{user_identifier}/question")
    fun createQuestion(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateQuestion>,
            @Query("source") identifier: String,
            callback: CreateQuestionCallback
    )

    @POST("/user/{user_identifier}/entry")
    fun createEntry(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateEntry>,
            @Query("source") identifier: String,
            callback: CreateEntryCallback
    )

    /**
     * Blacklist creation and update share a path and differ only by verb and body type. Both read
     * the reply as a plain list of Long values instead of using a dedicated callback class.
     */
    @POST("/user/{user_identifier}/blacklist")
    fun createBlacklist(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateBlacklist>,
            @Query("source") identifier: String,
            callback: Callback<List<Long>>
    )

    @PUT("/user/{user_identifier}/blacklist")
    fun updateBlacklist(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<UpdateBlacklist>,
            @Query("source") identifier: String,
            callback: Callback<List<Long>>
    )

    /**
     * Bookmark creation and update follow the same POST/PUT split and List<Long> reply as the
     * blacklist calls above.
     */
    @POST("/user/{user_identifier}/bookmark")
    fun createBookmark(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateBookmark>,
            @Query("source") identifier: String,
            callback: Callback<List<Long>>
    )

    @PUT("/user/{user_identifier}/bookmark")
    fun updateBookmark(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<UpdateBookmark>,
            @Query("source") identifier: String,
            callback: Callback<List<Long>>
    )

    /**
     * createMessage, createAppointment and createMeeting all send CreateMail lists and share
     * CreateMailCallback. Only this one keeps the converter's own content type; the other two
     * relabel the body as text/plain.
     */
    @POST("/user/{user_identifier}/message")
    fun createMessage(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateMail>,
            @Query("source") identifier: String,
            callback: CreateMailCallback
    )

    /**
     * The text/plain header changes only the declared content type; the CreateMail list is still
     * serialized by the converter.
     */
    @Headers("Content-Type: text/plain")
    @POST("/user/{user_identifier}/appointment")
    fun createAppointment(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateMail>,
            @Query("source") identifier: String,
            callback: CreateMailCallback
    )

    @Headers("Content-Type: text/plain")
    @POST("/user/{user_identifier}/meeting")
    fun createMeeting(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateMail>,
            @Query("source") identifier: String,
            callback: CreateMailCallback
    )

    /**
     * Posts to the same /person path that updateLeadTeamMember uses with PUT, with the same body
     * type.
     */
    @POST("/person")
    fun createLeadTeamMember(
            @Body reqBody: List<NewPerson>,
            @Query("source") identifier: String,
            callback: CreatePersonCallback
    )

    /**
     * Reuses the CreateLead body shape from createLead but posts it to an organization-level path
     * with no user segment, and uses its own callback class.
     */
    @POST("/organization_lead")
    fun createOrganizationLead(
            @Body reqBody: List<CreateLead>,
            @Query("source") identifier: String,
            callback: CreateOrganizationLeadCallback
    )

    @POST("/user/{user_identifier}/lead")
    fun createLead(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<CreateLead>,
            @Query("source") identifier: String,
            callback: CreateLeadCallback
    )

    /**
     * A multipart request: the TypedFile part is sent with its own MIME type, and the String
     * language part is sent as a plain text part. The part names are the form field names the
     * backend reads, so they must match exactly.
     */
    @Multipart
    @POST("/upload/leadBackup/{event_slug}")
    fun backupLead(
            @Path("event_slug") event_slug: String,
            @Part("arquivo") file: TypedFile,
            @Part("language") language: String,
            callback: LeadBackupCallback
    )

    /**
     * String parts travel as text, while UploadImageBody, not being a String or TypedOutput, goes
     * through the converter into its own part. The token travels in the URL query, not in a part.
     */
    @Multipart
    @POST("/upload/image/{event_slug}")
    fun uploadLeadImage(
            @Path("event_slug") event_slug: String,
            @Part("arquivo") file: TypedFile,
            @Part("language") language: String,
            @Part("imageSizeToReturn") imageSizeToReturn: String,
            @Part("types") imageTypes: UploadImageBody,
            @Query("token") token: String,
            callback: UploadLeadImageCallback
    )

    /**
     * leadImage, personImage and noteImage build the same multipart request to the same path. Only
     * the callback class differs, so the entity string and id decide which record the image
     * attaches to.
     */
    @Multipart
    @POST("/event/{entity}/uploadImage/{entity_id}")
    fun leadImage(
            @Part("arquivo") file: TypedFile,
            @Part("language") language: String,
            @Part("imageSizeToReturn") imageSizeToReturn: String,
            @Part("types") imageTypes: UploadImageBody,
            @Path("entity") entityType: String,
            @Path("entity_id") entityID: Long?,
            @Query("token") token: String,
            callback: LeadImageCallback
    )

    @Multipart
    @POST("/event/{entity}/uploadImage/{entity_id}")
    fun personImage(
            @Part("arquivo") file: TypedFile,
            @Part("language") language: String,
            @Part("imageSizeToReturn") imageSizeToReturn: String,
            @Part("types") imageTypes: UploadImageBody,
            @Path("entity") entityType: String,
            @Path("entity_id") entityID: Long?,
            @Query("token") token: String,
            callback: PersonImageCallback
    )

    @Multipart
    @POST("/event/{entity}/uploadImage/{entity_id}")
    fun noteImage(
            @Part("arquivo") file: TypedFile,
            @Part("language") language: String,
            @Part("imageSizeToReturn") imageSizeToReturn: String,
            @Part("types") imageTypes: UploadImageBody,
            @Path("entity") entityType: String,
            @Path("entity_id") entityID: Long?,
            @Query("token") token: String,
            callback: NoteImageCallback
    )

    /**
     * Uploads an image with the same parts as the entity uploads, but to a path without an event
     * slug or entity.
     */
    @Multipart
    @POST("/upload/image")
    fun uploadImage(
            @Part("arquivo") file: TypedFile,
            @Part("language") language: String,
            @Part("imageSizeToReturn") imageSizeToReturn: String,
            @Part("types") imageTypes: UploadImageBody,
            @Query("token") token: String,
            callback: UploadImageCallback
    )

    /**
     * userAttendee and userAttendeePasshash post different bodies to the same /attendee path.
     * skipCreation is sent as the text true or false in the query string.
     */
    @Headers("Content-Type: text/plain")
    @POST("/attendee")
    fun userAttendee(
            @Body reqBody: User,
            @Query("skip_creation") skipCreation: Boolean,
            @Query("source") identifier: String,
            callback: UserAttendeeCallback
    )

    /**
     * Sends a UserPasshash body instead of a full User, with the same text/plain relabelling and
     * skip_creation flag as userAttendee.
     */
    @Headers("Content-Type: text/plain")
    @POST("/attendee")
    fun userAttendeePasshash(
            @Body reqBody: UserPasshash,
            @Query("skip_creation") skipCreation: Boolean,
            @Query("source") identifier: String,
            callback: UserAttendeePasshashCallback
    )

    /**
     * With form encoding, user_email goes into the URL-encoded request body, while token and lang
     * stay in the query string. This call uses lang, not language, as its language key.
     */
    @FormUrlEncoded
    @POST("/event/user/recoverPassword")
    fun sendRecovery(
            @Field("user_email") user_email: String,
            @Query("token") token: String,
            @Query("lang") lang: String,
            callback: SendPasswordRecoveryCallback
    )

    /**
     * The language and extended values are fixed in the path annotation, so callers cannot change
     * them; only the id is substituted. The reply is parsed as RequestJson<RawPersonExtended>.
     */
    @GET("/person/{id}?language=bb&extended=true")
    fun getSinglePersonExtended(
            @Path("id") personId: Long?,
            callback: Callback<RequestJson<RawPersonExtended>>
    )

    /**
     * Feedback and report posts take list bodies and a source value, but no user segment, so they
     * are not tied to a user path.
     */
    @POST("/feedback")
    fun createFeedback(
            @Body body: List<CreateFeedback>,
            @Query("source") identifier: String,
            callback: CreateFeedbackCallback
    )

    @POST("/report")
    fun createReport(
            @Body body: List<CreateReport>,
            @Query("source") identifier: String,
            callback: CreateReportCallback
    )

    /**
     * Reads a participant's mail by numeric id from a participant path instead of a user path,
     * with source as the only query value.
     */
    @GET("/participant/{participant_id}/mail")
    fun getParticipantSchedule(
            @Path("participant_id") participant_id: Long,
            @Query("source") identifier: String,
            callback: ParticipantScheduleCallback
    )

    /**
     * Meeting responses are posted as a list relabelled as text/plain, which lets one request
     * answer several meetings.
     */
    @Headers("Content-Type: text/plain")
    @POST("/user/{user_identifier}/meeting_response")
    fun replyMeeting(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<MeetingResponse>,
            @Query("source") identifier: String,
            callback: ReplyMeetingCallback
    )

    /**
     * Question status changes go through PUT on the same path that createQuestion POSTs to, with
     * UpdateQuestion records as the body.
     */
    @PUT("/user/{user_identifier}/question")
    fun updateStatusQuestion(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<UpdateQuestion>,
            @Query("source") identifier: String,
            callback: UpdateStatusQuestionCallback
    )

    /**
     * The third PUT on the lead path. Its body is a raw String labelled text/plain, and unlike the
     * other lead calls it sends no source query value.
     */
    @Headers("Content-Type: text/plain")
    @PUT("/user/{user_identifier}/lead")
    fun triggerLeadBackup(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: String,
            callback: TriggerLeadBackupCallback
    )

    @DELETE("/user/{user_identifier}/bookmark/{bookmark_id}")
    fun deleteBookmark(
            @Path("user_identifier") user_identifier: String,
            @Path("bookmark_id") bookmark_id: Long,
            @Query("source") source: String,
            callback: Callback<List<Long>>
    )

    /**
     * The list of Long ids travels in the request body, so several bookmarks go in one request.
     * Its reply uses DeleteBookmarkCallback, while the single delete above reads a plain
     * List<Long>.
     */
    @DELETEBODY("/user/{user_identifier}/bookmark")
    fun deleteAllBookmark(
            @Path("user_identifier") user_identifier: String,
            @Body reqbody: List<Long>,
            @Query("source") source: String,
            callback: DeleteBookmarkCallback
    )

    /**
     * Single and batch blacklist deletes share DeleteBlacklistCallback, so that class handles
     * replies to both request shapes.
     */
    @DELETE("/user/{user_identifier}/blacklist/{blacklist_id}")
    fun deleteBlacklist(
            @Path("user_identifier") user_identifier: String,
            @Path("blacklist_id") blacklist_id: Long,
            @Query("source") source: String,
            callback: DeleteBlacklistCallback
    )

    @DELETEBODY("/user/{user_identifier}/blacklist")
    fun deleteAllBlacklist(
            @Path("user_identifier") user_identifier: String,
            @Body reqbody: List<Long>,
            @Query("source") source: String,
            callback: DeleteBlacklistCallback
    )

    /**
     * Entry and question removal exist only as batch deletes with id lists in the body. Deleting
     * one item means sending a one-element list.
     */
    @DELETEBODY("/user/{user_identifier}/entry")
    fun deleteEntry(
            @Path("user_identifier") user_identifier: String,
            @Body reqbody: List<Long>,
            @Query("source") source: String,
            callback: DeleteEntryCallback
    )

    @DELETEBODY("/user/{user_identifier}/question")
    fun deleteQuestion(
            @Path("user_identifier") user_identifier: String,
            @Body reqbody: List<Long>,
            @Query("source") source: String,
            callback: DeleteQuestionCallback
    )

    /**
     * Notes have both forms: this batch body delete and the path-id delete below. Both report to
     * DeleteNoteCallback.
     */
    @DELETEBODY("/user/{user_identifier}/note")
    fun deleteNoteList(
            @Path("user_identifier") user_identifier: String,
            @Body reqbody: List<Long>,
            @Query("source") source: String,
            callback: DeleteNoteCallback
    )

    @DELETE("/user/{user_identifier}/note/{note_id}")
    fun deleteNote(
            @Path("user_identifier") user_identifier: String,
            @Path("note_id") note_id: Long,
            @Query("source") source: String,
            callback: DeleteNoteCallback
    )

    /**
     * The batch lead delete sends ids in the body. The single lead delete below puts the id in the
     * path, and both use DeleteLeadCallback.
     */
    @DELETEBODY("/user/{user_identifier}/lead")
    fun deleteLeads(
            @Path("user_identifier") user_identifier: String,
            @Body reqBody: List<Long>,
            @Query("source") source: String,
            callback: DeleteLeadCallback
    )

    @DELETE("/user/{user_identifier}/lead/{lead_id}")
    fun deleteLead(
            @Path("user_identifier") user_identifier: String,
            @Path("lead_id") lead_id: Long,
            @Query("source") source: String,
            callback: DeleteLeadCallback
    )

    /**
     * Targets only the attachment sub-resource of one lead, so the lead record itself is addressed
     * but not removed by this call.
     */
    @DELETE("/user/{user_identifier}/lead/{lead_id}/attachment")
    fun deleteLeadAttachments(
            @Path("user_identifier") user_identifier: String,
            @Path("lead_id") lead_id: Long,
            @Query("source") source: String,
            callback: Callback<List<Long>>
    )

    /**
     * Appointments are created by posting to the appointment path in createAppointment, and
     * removed here one at a time by id.
     */
    @DELETE("/user/{user_identifier}/appointment/{appointment_id}")
    fun deleteAppointment(
            @Path("user_identifier") user_identifier: String,
            @Path("appointment_id") appointment_id: Long,
            @Query("source") source: String,
            callback: DeleteAppointmentCallback
    )
}
