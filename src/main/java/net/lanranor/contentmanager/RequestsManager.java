/*
 * Sends asynchronous calls to a content REST service and an authentication service, with one
 * static method per operation and a dedicated callback for each result. Most methods first build a
 * RequestParams that holds a new client whose base URL ends in an event slug, plus a user id when
 * the call is user-scoped. The getRequestParamsFor* helpers return null when no user id is stored,
 * and hasAuthorization turns that into a silent no-op. A unified-login flag moves some operations
 * from the current event slug to the app-wide slug.
 */
package net.lanranor.contentmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBlacklistCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.get.MailCallback;
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonHyperlinksCallback;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.contentmanager.callback.post.CreateBlacklistCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.post.CreateEntryCallback;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.CreateLeadCallback;
import net.lanranor.contentmanager.callback.post.CreateMailCallback;
import net.lanranor.contentmanager.callback.post.CreateNoteCallback;
import net.lanranor.contentmanager.callback.post.CreateOrganizationLeadCallback;
import net.lanranor.contentmanager.callback.post.CreatePersonCallback;
import net.lanranor.contentmanager.callback.post.CreateQuestionCallback;
import net.lanranor.contentmanager.callback.post.CreateReportCallback;
import net.lanranor.contentmanager.callback.post.LeadImageCallback;
import net.lanranor.contentmanager.callback.post.NoteImageCallback;
import net.lanranor.contentmanager.callback.post.PersonImageCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.contentmanager.callback.post.UploadLeadImageCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBlacklist;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport;
import net.lanranor.contentmanager.callback.post.jsonbody.Image;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.put.EditPersonCallback;
import net.lanranor.contentmanager.callback.put.TriggerLeadBackupCallback;
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBlacklist;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Blacklist;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.PassportToken;
import net.lanranor.util.ResourceManager;

import retrofit.mime.TypedFile;

/**
 * Has no fields. Every method is static and builds its own client, so calls share no state here
 * and can be made in any order.
 */
public class RequestsManager {

    /**
     * Fires the persons fetch right after queuing this one without waiting for the question
     * response. Both requests are in flight together, and their callbacks may finish in either
     * order.
     */
    public static void getQuestions() {

        // This constructor takes no slug, and createRequest() targets the current event slug.
        RequestParams requestParams =
            new RequestParams(RequestsManager.createRequest(), "question", false);
        requestParams.request.responseQuestion(requestParams.type, requestParams.lastUpdate,
            requestParams.language, requestParams.source,
            new QuestionCallback(requestParams));
        getPersons();
    }

    public static void getPersons() {

        // Unlike the question fetch, this passes true and also sends the page and rpp values read
        // from the params.
        RequestParams requestParams = new RequestParams(RequestsManager.createRequest(), "person", true);

        requestParams.request.responsePerson(requestParams.type,
            requestParams.lastUpdate, requestParams.language, requestParams.source,
            requestParams.page, requestParams.rpp, new PersonCallback(requestParams));
    }

    /**
     * Picks the slug for the mail fetch: the app-wide slug when unified login is enabled for it,
     * otherwise the current event's slug.
     */
    public static void getMails() {

        if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){
            getMails(AppgradeApplication.getAppEventSlug());
        }else{
            getMails(AppgradeApplication.getCurrentEventSlug());
        }
    }

    public static void getMails(String currentEventSlug){

        // Null when no user id is stored for this slug; then nothing is sent and no callback runs.
        RequestParams requestParams = getRequestParamsForUser("mail", currentEventSlug);

        if (hasAuthorization(requestParams)) {

            requestParams.request
                .responseMail(requestParams.userId, requestParams.lastUpdate, requestParams.source,
                    new MailCallback(requestParams));
        }
    }

    public static void getSinglePerson(long id, String slug) {

        // The given slug is used both for the base URL and on the params, so the call works
        // against that event rather than the current one.
        RequestParams requestParams = new RequestParams(RequestsManager.createRequest(slug), slug, "person", false);
        requestParams.request.getSinglePerson(id, new SinglePersonCallback(requestParams));
    }

    public static void getPersonHyperlinks(long id, String slug) {

        // Deletes the locally stored hyperlinks of this person before the fetch is queued, so the
        // delete happens whether or not the request later succeeds.
        AppgradeDatabase.getInstance().deleteHyperlink("person", id, slug);
        RequestParams requestParams = new RequestParams(RequestsManager.createRequest(slug), slug, "person", false);
        requestParams.request.getSinglePersonExtended(id, new SinglePersonHyperlinksCallback(requestParams));
    }

    public static void replyMeeting(MeetingResponse response) {

        // "meeting_response" is one of the types routed to the app-wide slug under unified login.
        RequestParams requestParams = getRequestParamsForUser("meeting_response");

        if (hasAuthorization(requestParams)) {

            ArrayList<MeetingResponse> responses = new ArrayList<>();
            responses.add(response);
            // The original response object is handed to the callback along with the one-element
            // list that is sent.
            requestParams.request
                .replyMeeting(requestParams.userId, responses, requestParams.source, new ReplyMeetingCallback(requestParams, response));
        }
    }

    /**
     * Sends the same request as deleteBookmark; only the callback class differs.
     */
    public static void deleteBookmarkSync(Bookmark bookmark) {

        // Params are scoped to the bookmark's own type and event slug, not to the current event.
        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

        if (hasAuthorization(requestParams)) {

            // The server identifies the bookmark by its ralf id.
            requestParams.request.deleteBookmark(requestParams.userId, bookmark.getRalfId(),
                requestParams.source, new DeleteBookmarkSyncCallback(requestParams));
        }
    }

    public static void deleteBookmark(Bookmark bookmark) {

        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

        if (hasAuthorization(requestParams)) {

            requestParams.request.deleteBookmark(requestParams.userId, bookmark.getRalfId(),
                requestParams.source, new DeleteBookmarkCallback(requestParams));
        }
    }

    public static void createBookmark(Bookmark bookmark) {

        // Skips bookmarks whose link is null, empty or the string "0"; then no request is made and
        // no callback fires. The isEmpty check runs first so that equals is never called on a null
        // link.
        if(!TextUtils.isEmpty(bookmark.getLink()) && !bookmark.getLink().equals("0")){
            RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

            if (hasAuthorization(requestParams)) {

                // No server id is copied, unlike updateBookmark, because this body creates a new
                // entry.
                CreateBookmark createBookmark = new CreateBookmark();
                createBookmark.name = bookmark.getName();
                createBookmark.info = bookmark.getInfo();
                createBookmark.type = bookmark.getType();
                createBookmark.mode = bookmark.getMode();
                createBookmark.link = bookmark.getLink();
                createBookmark.value = bookmark.getValue();
                createBookmark.from_person = bookmark.getFromPerson();
                createBookmark.pub_date = bookmark.getPubDate();

                ArrayList<CreateBookmark> createBookmarks = new ArrayList<>();
                createBookmarks.add(createBookmark);

                // The local bookmark is handed to the callback in a list next to the request body.
                ArrayList<Bookmark> bookmarks = new ArrayList<>();
                bookmarks.add(bookmark);

                requestParams.request.createBookmark(requestParams.userId, createBookmarks, requestParams.source, new CreateBookmarkCallback(requestParams, bookmarks));
            }
        }
    }

    /**
     * Unlike createBookmark, this has no link guard, sends the server id and leaves out
     * from_person. It reuses CreateBookmarkCallback.
     */
    public static void updateBookmark(Bookmark bookmark) {

        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

        if (hasAuthorization(requestParams)) {

            UpdateBookmark createBookmark = new UpdateBookmark();
            createBookmark.id = bookmark.getRalfId();
            createBookmark.name = bookmark.getName();
            createBookmark.info = bookmark.getInfo();
            createBookmark.type = bookmark.getType();
            createBookmark.mode = bookmark.getMode();
            createBookmark.link = bookmark.getLink();
            createBookmark.value = bookmark.getValue();
            createBookmark.pub_date = bookmark.getPubDate();

            ArrayList<UpdateBookmark> updateBookmarks = new ArrayList<>();
            updateBookmarks.add(createBookmark);

            ArrayList<Bookmark> bookmarks = new ArrayList<>();
            bookmarks.add(bookmark);

            requestParams.request.updateBookmark(requestParams.userId, updateBookmarks, requestParams.source, new CreateBookmarkCallback(requestParams, bookmarks));
        }
    }

    /**
     * Same guard and body as createBookmark. The callback differs and receives the single bookmark
     * instead of a list.
     */
    public static void createBookmarkSync(Bookmark bookmark) {

        if(!TextUtils.isEmpty(bookmark.getLink()) && !bookmark.getLink().equals("0")){

            RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

            if (hasAuthorization(requestParams)) {

                CreateBookmark createBookmark = new CreateBookmark();
                createBookmark.name = bookmark.getName();
                createBookmark.info = bookmark.getInfo();
                createBookmark.type = bookmark.getType();
                createBookmark.mode = bookmark.getMode();
                createBookmark.link = bookmark.getLink();
                createBookmark.value = bookmark.getValue();
                createBookmark.from_person = bookmark.getFromPerson();
                createBookmark.pub_date = bookmark.getPubDate();

                ArrayList<CreateBookmark> createBookmarks = new ArrayList<>();
                createBookmarks.add(createBookmark);

                ArrayList<Bookmark> bookmarks = new ArrayList<>();
                bookmarks.add(bookmark);

                requestParams.request.createBookmark(requestParams.userId, createBookmarks, requestParams.source, new CreateBookmarkSyncCallback(requestParams, bookmark));
            }
        }
    }

    /**
     * The mail's own type selects the scope, so a type of "meeting" goes to the app-wide slug
     * under unified login. With that flag on, the type must be non-null, because
     * getRequestParamsForUser compares it with equals.
     */
    public static void sendMeeting(CreateMail meetingInfo) {

        RequestParams requestParams = getRequestParamsForUser(meetingInfo.type);

        if (hasAuthorization(requestParams)) {

            ArrayList<CreateMail> meetingInfos = new ArrayList<>();
            meetingInfos.add(meetingInfo);
            requestParams.request
                .createMeeting(requestParams.userId, meetingInfos, requestParams.source,
                    new CreateMailCallback(requestParams, meetingInfo));
        }
    }

    public static void createAppointment(CreateMail meetingInfo) {

        // "appointment" is routed to the app-wide slug under unified login, so create and delete
        // use the same scope.
        RequestParams requestParams = getRequestParamsForUser("appointment");

        if (hasAuthorization(requestParams)) {

            ArrayList<CreateMail> meetingInfos = new ArrayList<>();
            meetingInfos.add(meetingInfo);
            requestParams.request
                .createAppointment(requestParams.userId, meetingInfos, requestParams.source,
                    new CreateMailCallback(requestParams, meetingInfo));
        }
    }

    public static void deleteAppointment(long meetingId) {

        RequestParams requestParams = getRequestParamsForUser("appointment");

        if (hasAuthorization(requestParams)) {

            // The meeting id is also handed to the callback.
            requestParams.request
                .deleteAppointment(requestParams.userId, meetingId, requestParams.source,
                    new DeleteAppointmentCallback(requestParams, meetingId));
        }
    }

    public static void sendMessage(CreateMail messageInfo) {

        RequestParams requestParams = getRequestParamsForUser("message");

        if (hasAuthorization(requestParams)) {

            ArrayList<CreateMail> messageInfos = new ArrayList<>();
            messageInfos.add(messageInfo);

            // Under unified login, the slug on the params is set to the app-wide slug before the
            // call, so the callback sees that slug.
            if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){
                 requestParams.eventSlug = AppgradeApplication.getAppEventSlug();
            }
            requestParams.request
                .createMessage(requestParams.userId, messageInfos, requestParams.source,
                    new CreateMailCallback(requestParams, messageInfo));
        }
    }

    /**
     * Asks the server for the bookmark count of one entity, filtered with the expression
     * "active>0". The index is passed through to the callback unchanged.
     */
    public static void getBookmarkCount(Entity entity, int index) {

        RalfRequest request = RequestsManager.createRequest(entity.getEventSlug());
        // The params are built with an empty type, then given the entity name as their type, so
        // the callback sees the entity kind.
        RequestParams requestParams = new RequestParams(request, entity.getEventSlug(), "", false);
        requestParams.type = entity.getEntity();

        request.responseEntityBookmarkCount(entity.getEntity(), entity.getId(), "active>0",
            new BookmarkCountCallback(requestParams, entity.getId(), index));
    }

    /**
     * Defaults to the current event slug.
     */
    private static RalfRequest createRequest() {
        return createRequest(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * The argument becomes the last path segment of the base URL, and every caller passes an event
     * slug; for example, "expo" gives .../event/expo. The timeout passed is 120.
     */
    private static RalfRequest createRequest(String language) {

        return RestManager.createRalfClient("https://content.service.example/api/v1_1/event/"+ language, 120);
    }

    /**
     * Looks up the user id for this event and returns null when it is null or empty, which callers
     * treat as having no authorization. The base URL matches the one createRequest(eventSlug)
     * builds.
     */
    public static RequestParams getRequestParamsForUser(String type, String eventSlug) {

        String userId = User.getUserId(eventSlug);

        if (!TextUtils.isEmpty(userId)) {
            String url = "https://content.service.example/api/v1_1/event/"+ eventSlug;
            RalfRequest request = RestManager.createRalfClient(url, 120);
            RequestParams requestParams = new RequestParams(request, eventSlug, type, false);
            requestParams.userId = userId;
            return requestParams;
        }

        return null;
    }

    /**
     * Team-scoped variant: a team id of 0 yields null. Any other id is stored as a string in
     * userId, so team 42 becomes "42".
     */
    public static RequestParams getRequestParamsForTeam(String type, String eventSlug) {

        long teamId = User.getTeamId(eventSlug);

        if (teamId != 0) {
            String url = "https://content.service.example/api/v1_1/event/"+ eventSlug;
            RalfRequest request = RestManager.createRalfClient(url, 120);
            RequestParams requestParams = new RequestParams(request, eventSlug, type, false);
            requestParams.userId = String.valueOf(teamId);
            return requestParams;
        }

        return null;
    }


    /**
     * Same as getRequestParamsForUser(type, eventSlug), except the base URL has a backup segment
     * before the slug, for example .../event/backup/expo.
     */
    public static RequestParams getRequestParamsForBackup(String type, String eventSlug) {

        String userId = User.getUserId(eventSlug);

        if (!TextUtils.isEmpty(userId)) {
            String url = "https://content.service.example/api/v1_1/event/backup/"+ eventSlug;
            RalfRequest request = RestManager.createRalfClient(url, 120);
            RequestParams requestParams = new RequestParams(request, eventSlug, type, false);
            requestParams.userId = userId;

            return requestParams;
        }

        return null;
    }

    /**
     * The empty type never matches the unified-login list, so these params always use the current
     * event and User.getUserId().
     */
    public static RequestParams getRequestParamsForUser() {
        return getRequestParamsForUser("");
    }

    /**
     * Uses the app-wide slug both for the URL and for the user id lookup, and returns null when
     * that id is empty. The result carries an empty type.
     */
    public static RequestParams getRequestParamsForUserWithUnifiedLogin() {

        String eventSlug = AppgradeApplication.getAppEventSlug();

        if (!TextUtils.isEmpty(User.getUserId(eventSlug))) {

            RequestParams requestParams =
                    new RequestParams(createRequest(eventSlug), eventSlug, "", false);

            requestParams.userId = User.getUserId(eventSlug);
            return requestParams;
        }

        return null;
    }

    /**
     * Under unified login, types read, message, meeting, appointment and meeting_response get
     * app-wide params. Every other case gets current-event params if a user id exists, else null.
     * With the flag on and no app-wide user id, this returns null without falling back to the
     * current event.
     */
    private static RequestParams getRequestParamsForUser(String type) {

        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())
                && (type.equals("read") || type.equals("message") ||
                type.equals("meeting") || type.equals("appointment") || type.equals("meeting_response"))){

            return getRequestParamsForUserWithUnifiedLogin();

        } else if (!TextUtils.isEmpty(User.getUserId())) {

            // Stores the given type. No slug is passed, so the URL uses the current event slug.
            RequestParams requestParams = new RequestParams(createRequest(), type, false);
            requestParams.userId = User.getUserId();

            return requestParams;
        }

        return null;
    }

    private static RequestParams getRequestParamsForUserByEventSlug(String type, String eventSlug) {

        if (!TextUtils.isEmpty(User.getUserId())) {

            RequestParams requestParams = new RequestParams(createRequest(eventSlug), eventSlug, type, false);
            requestParams.userId = User.getUserId();

            return requestParams;
        }

        return null;
    }

    /**
     * Targets the authentication service with a timeout of 40 instead of the content service's
     * 120. The user id comes from User.getUserId() without a slug.
     */
    public static RequestParams getPassportRequestParamsForUser() {

        if (!TextUtils.isEmpty(User.getUserId())) {

            RequestParams requestParams = new RequestParams(createPassportRequest(40), false);
            requestParams.userId = User.getUserId();

            return requestParams;
        }

        return null;
    }

    /**
     * Same as the public variant but also records the slug, which uploadLeadImage passes on to its
     * upload endpoint.
     */
    private static RequestParams getPassportRequestParamsForUser(String eventSlug) {

        if (!TextUtils.isEmpty(User.getUserId())) {

            RequestParams requestParams = new RequestParams(createPassportRequest(40), false);
            requestParams.userId = User.getUserId();
            requestParams.eventSlug = eventSlug;

            return requestParams;
        }

        return null;
    }

    private static RalfRequest createPassportRequest(int timeout) {
        return RestManager.createRalfClient("https://auth.service.example/", timeout);
    }

    /**
     * Only tests for null params; the factories above already return null when no user or team id
     * exists.
     */
    private static boolean hasAuthorization(RequestParams params) {
        return params != null;
    }

    /**
     * Needs no user id, so it always sends. The flag only chooses which event slug the client and
     * params use.
     */
    public static void getParticipantSchedule(long participantId) {

        String eventSlug;
        RequestParams requestParams;

        if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){

            eventSlug = AppgradeApplication.getAppEventSlug();
            requestParams = new RequestParams(RequestsManager.createRequest(eventSlug), eventSlug, "", false);

        }else{

            eventSlug = AppgradeApplication.getCurrentEventSlug();
            requestParams = new RequestParams(RequestsManager.createRequest(), eventSlug, "", false);
        }

        requestParams.request.getParticipantSchedule(participantId, requestParams.source, new ParticipantScheduleCallback(requestParams, participantId));
    }

    /**
     * Posts a timeline entry as the current participant, with fixed fields: type person_post,
     * premium 1, and empty name, mode and link.
     */
    public static void postTimeline(String timelineInfo, String image, String thumbImage) {
        RequestParams requestParams = getRequestParamsForUser();
        if (hasAuthorization(requestParams)) {
            CreateEntry entry = new CreateEntry();
            entry.type = "person_post";
            entry.info = timelineInfo;
            entry.name = "";
            entry.mode = "";
            entry.link = "";
            entry.premium = 1L;
            entry.from_person = User.getParticipantId();
            // The attachment is added only when an image is given. thumbImage is paired with it
            // without a check of its own.
            if (!TextUtils.isEmpty(image)) {
                CreateAttachment attachment = new CreateAttachment();
                attachment.image = new ArrayList<>(Collections.singletonList(image));
                attachment.thumbnail = new ArrayList<>(Collections.singletonList(thumbImage));
                entry.attachment = attachment;
            }
            ArrayList<CreateEntry> entries = new ArrayList<>();
            entries.add(entry);
            requestParams.request.createEntry(requestParams.userId, entries, requestParams.source,
                    new CreateEntryCallback(requestParams, entry));
        }
    }

    /**
     * The id list is sent as it is and also handed to the callback; an empty list still sends a
     * request.
     */
    public static void deleteEntry(List<Long> entry) {
        RequestParams requestParams = getRequestParamsForUser();
        if(hasAuthorization(requestParams)) {
            requestParams.request.deleteEntry(requestParams.userId, entry, requestParams.source,
                    new DeleteEntryCallback(requestParams, entry));
        }
    }

    public static void deleteQuestion(List<Long> question) {
        RequestParams requestParams = getRequestParamsForUser();
        if(hasAuthorization(requestParams)) {
            requestParams.request.deleteQuestion(requestParams.userId, question, requestParams.source,
                    new DeleteQuestionCallback(requestParams, question));
        }
    }

    public static void updateStatusQuestion(UpdateQuestion questionUpdate) {
        // The single update is wrapped in a list before the authorization check, so the list is
        // built even when nothing is sent.
        List<UpdateQuestion> question = new ArrayList<>();
        question.add(questionUpdate);
        RequestParams requestParams = getRequestParamsForUser();
        if(hasAuthorization(requestParams)) {
            requestParams.request.updateStatusQuestion(requestParams.userId, question, requestParams.source,
                    new UpdateStatusQuestionCallback(requestParams, question));
        }
    }

    /**
     * Writes the bitmap to a file and uploads it as PNG, asking for a 640x640 cropped image and a
     * 104x104 cropped thumbnail. The token is fetched for the given event. The type must be
     * non-null, because a switch on a null String throws.
     */
    public static void uploadImage(final Bitmap bitmap, String type, Long id, String event) {

        File file = BitmapUtils.bitmapToFile(bitmap);
        TypedFile typedFile = new TypedFile("image/png", file);
        String token = PassportToken.getPassportToken("", event);

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumb = new Image();
        thumb.height = 104;
        thumb.width = 104;
        thumb.crop = true;

        final UploadImageBody body = new UploadImageBody();
        body.image = image;
        body.thumbnail = thumb;

        RequestParams requestParams = getPassportRequestParamsForUser(event);

        if (hasAuthorization(requestParams)) {


            // Picks the endpoint by type: person, note or lead. Any other type sends nothing, even
            // though the file has already been written. The note and lead callbacks also get the
            // id and bitmap; the person callback gets only the params.
            switch (type) {
                case "person":
                    requestParams.request.personImage(typedFile, "bb", "thumbnail", body, type, id, token,
                            new PersonImageCallback(requestParams));
                    break;
                case "note":
                    requestParams.request.noteImage(typedFile, "bb", "thumbnail", body, type, id, token,
                            new NoteImageCallback(requestParams, id, bitmap));
                    break;
                case "lead":
                    requestParams.request.leadImage(typedFile, "bb", "thumbnail", body, type, id, token,
                            new LeadImageCallback(requestParams, id, bitmap));
                    break;
            }
        }
    }

    /**
     * Unlike the typed variant, this uses uncropped settings for the main image, a token and
     * params without an event, and a callback that receives only the bitmap.
     */
    public static void uploadImage(final Bitmap bitmap) {

        File file = BitmapUtils.bitmapToFile(bitmap);
        TypedFile typedFile = new TypedFile("image/png", file);
        String token = PassportToken.getPassportToken("");

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        image.crop = false;

        Image thumb = new Image();
        thumb.height = 104;
        thumb.width = 104;
        thumb.crop = true;

        final UploadImageBody body = new UploadImageBody();
        body.image = image;
        body.thumbnail = thumb;

        RequestParams requestParams = getPassportRequestParamsForUser();

        if (hasAuthorization(requestParams)) {
            requestParams.request.uploadImage(typedFile, "bb", "thumbnail", body, token,
                    new UploadImageCallback(bitmap));
        }
    }

    public static void uploadLeadImage(RequestParams requestParamsLog, String pathImage, long leadId, long imageId) {

        // loadImageSync decodes the image on the calling thread and blocks it until done, so this
        // method must not run where blocking is a problem.
        File file = BitmapUtils.bitmapToFile(ImageLoader.getInstance().loadImageSync(pathImage));
        TypedFile typedFile = new TypedFile("image/png", file);
        String token = PassportToken.getPassportToken("");

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumb = new Image();
        thumb.height = 104;
        thumb.width = 104;
        thumb.crop = true;

        final UploadImageBody body = new UploadImageBody();
        body.image = image;
        body.thumbnail = thumb;

        // The passport params take their slug from the caller's params, and that slug is also sent
        // to the endpoint. The callback gets the caller's params, not these.
        RequestParams requestParams = getPassportRequestParamsForUser(requestParamsLog.eventSlug);

        if (hasAuthorization(requestParams)) {
            requestParams.request.uploadLeadImage(requestParams.eventSlug, typedFile, "bb", "thumbnail", body, token,
                    new UploadLeadImageCallback(requestParamsLog, leadId, imageId));
        }
    }

    /**
     * Needs no stored user. Sends the email, a token for the slug and the app's language string
     * resource, with a shorter timeout of 20.
     */
    public static void sendPasswordRecovery(String email, String slug) {
        RalfRequest ralfRequest = createPassportRequest(20);

        String passportToken = PassportToken.getPassportToken("", slug);

        ralfRequest.sendRecovery(email, passportToken, ResourceManager.getString(R.string.language),
                new SendPasswordRecoveryCallback());
    }

    /**
     * Chooses create or update by server id: a note with ralf id 0 goes to createNote, and one
     * with 17 goes to updateNote with id 17 in the body.
     */
    public static void createOrUpdateNote(Note note) {

        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {

            ArrayList<Note> notes = new ArrayList<>();
            notes.add(note);

            ArrayList<CreateNote> newNotes = new ArrayList<>();
            CreateNote newNote = new CreateNote();
            newNote.id = note.getRalfId();
            newNote.name = note.getName();
            newNote.info = note.getInfo();
            newNote.pub_date = note.getPubDate();
            // company comes from the note's association map. When that entry is missing, an empty
            // list is sent, so the body always carries a company list.
            if (note.getAssocHashMap().get("company") != null) {

                // Raw cast: the stored value must be an ArrayList, or a ClassCastException is
                // thrown here.
                newNote.company = (ArrayList) note.getAssocHashMap().get("company");
            } else {
                newNote.company = new ArrayList<>();
            }
            newNotes.add(newNote);

            if (note.getRalfId() == 0) {

                requestParams.request.createNote(requestParams.userId, newNotes, requestParams.source,
                        new CreateNoteCallback(requestParams, notes));
            } else {

                requestParams.request.updateNote(requestParams.userId, newNotes, requestParams.source,
                        new CreateNoteCallback(requestParams, notes));
            }
        }
    }

    /**
     * Same create-or-update rule as notes, keyed on the lead's ralf id; CreateLead.set fills the
     * body from the lead.
     */
    public static void createOrUpdateLead(Lead lead) {

        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {

              ArrayList<Lead> leads = new ArrayList<>();
              leads.add(lead);

              ArrayList<CreateLead> newLeads = new ArrayList<>();
              CreateLead newLead = new CreateLead();
              newLead.set(lead);
              newLeads.add(newLead);

              if (lead.getRalfId() == 0) {
                    requestParams.request.createLead(requestParams.userId, newLeads, requestParams.source,
                            new CreateLeadCallback(requestParams, leads));
              } else {
                    requestParams.request.updateLead(requestParams.userId, newLeads, requestParams.source,
                            new CreateLeadCallback(requestParams, leads));
              }
          }
    }

    /**
     * Branches on the body's own id, where 0 means create. Neither call passes the user id, and
     * create and edit use different callback classes.
     */
    public static void createOrUpdatePerson(NewPerson person) {

        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {

            ArrayList<NewPerson> people = new ArrayList<>();
            people.add(person);

            if (person.id == 0) {
                requestParams.request.createLeadTeamMember(people, requestParams.source,
                        new CreatePersonCallback(requestParams, person));
            } else {
                requestParams.request.updateLeadTeamMember(people, requestParams.source,
                        new EditPersonCallback(requestParams, person));
            }
        }
    }

    /**
     * Sends only the server id; the local note is handed to the callback in a list.
     */
    public static void deleteNote(Note note) {

        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {

            ArrayList<Note> notes = new ArrayList<>();
            notes.add(note);

            requestParams.request.deleteNote(requestParams.userId, note.getRalfId(), requestParams.source,
                new DeleteNoteCallback(requestParams, notes));
        }
    }

    public static void deleteLead(Lead lead) {

        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {
            requestParams.request.deleteLead(requestParams.userId, lead.getRalfId(),
                requestParams.source, new DeleteLeadCallback(requestParams, lead));
        }
    }

    /**
     * Fetches bookmarks for one entity in the interaction's event, with no user id check.
     */
    public static void getBookmarkByEntityId(Interaction interaction) {

        RequestParams requestParams =
            new RequestParams(RequestsManager.createRequest(interaction.getEventSlug()),
                    interaction.getEventSlug(), "", false);
        requestParams.request.responseEntityBookmark(interaction.getEntity(), interaction.getId(), requestParams.source, new BookmarkCallback(requestParams));
    }

    // Create feedback
    public static void createFeedback(CreateFeedback feedback) {

        // Feedback, reports and organization leads are sent for the current event with the
        // two-argument params and no user check, and their callbacks receive no params.
        RequestParams requestParams = new RequestParams(createRequest(), false);

        ArrayList<CreateFeedback> feedbacks = new ArrayList<>();
        feedbacks.add(feedback);
        requestParams.request.createFeedback(feedbacks, requestParams.source, new CreateFeedbackCallback());
    }
    // Create report
    public static void createReport(CreateReport report) {

        RequestParams requestParams = new RequestParams(createRequest(), false);

        ArrayList<CreateReport> reports = new ArrayList<>();
        reports.add(report);
        requestParams.request.createReport(reports, requestParams.source, new CreateReportCallback());
    }

    // Create question
    public static void postQuestion(CreateQuestion question) {

        RequestParams requestParams = getRequestParamsForUser();

        if(hasAuthorization(requestParams)){

            ArrayList<CreateQuestion> questions = new ArrayList<>();
            questions.add(question);
            requestParams.request.createQuestion(requestParams.userId, questions, requestParams.source, new CreateQuestionCallback(requestParams, question));
        }
    }

    // Create organization lead
    public static void createOrganizationLead(CreateLead lead){

        // The lead body is sent as given, with no user id or local model handed to the callback.
        RequestParams requestParams = new RequestParams(createRequest(), false);

        ArrayList<CreateLead> newLeads = new ArrayList<>();
        newLeads.add(lead);

        requestParams.request.createOrganizationLead(newLeads, requestParams.source, new CreateOrganizationLeadCallback());
    }

    public static void createBlacklist(Blacklist blacklist){

        // Same guard as bookmarks: links that are null, empty or "0" are skipped.
        if(!TextUtils.isEmpty(blacklist.getLink()) && !blacklist.getLink().equals("0")){

            RequestParams requestParams = getRequestParamsForUser(blacklist.getType(), blacklist.getEventSlug());

            if (hasAuthorization(requestParams)) {

                // Only type, mode and link are sent.
                CreateBlacklist createBlacklist = new CreateBlacklist();
                createBlacklist.setType(blacklist.getType());
                createBlacklist.setMode(blacklist.getMode());
                createBlacklist.setLink(blacklist.getLink());

                ArrayList<CreateBlacklist> createBlacklists = new ArrayList<>();
                createBlacklists.add(createBlacklist);

                ArrayList<Blacklist> blacklists = new ArrayList<>();
                blacklists.add(blacklist);

                requestParams.request.createBlacklist(requestParams.userId, createBlacklists, requestParams.source, new CreateBlacklistCallback(requestParams, blacklists));
            }
        }
    }

    /**
     * Sends id, mode and link but not type, and has no link guard. It shares
     * CreateBlacklistCallback with create.
     */
    public static void updateBlacklist(Blacklist blacklist) {

        RequestParams requestParams = getRequestParamsForUser(blacklist.getType(), blacklist.getEventSlug());

        if (hasAuthorization(requestParams)) {

            UpdateBlacklist createBlacklist = new UpdateBlacklist();
            createBlacklist.setId(blacklist.getRalfId());
            createBlacklist.setMode(blacklist.getMode());
            createBlacklist.setLink(blacklist.getLink());

            ArrayList<UpdateBlacklist> updateBlacklists = new ArrayList<>();
            updateBlacklists.add(createBlacklist);

            ArrayList<Blacklist> blacklists = new ArrayList<>();
            blacklists.add(blacklist);

            requestParams.request.updateBlacklist(requestParams.userId, updateBlacklists, requestParams.source, new CreateBlacklistCallback(requestParams, blacklists));
        }
    }

    public static void deleteBlacklist(Blacklist blacklist) {

        RequestParams requestParams = getRequestParamsForUser(blacklist.getType(), blacklist.getEventSlug());

        if (hasAuthorization(requestParams)) {

            // Deletes by server id only; the callback gets just the params.
            requestParams.request.deleteBlacklist(requestParams.userId, blacklist.getRalfId(), requestParams.source, new DeleteBlacklistCallback(requestParams));
        }
    }

    /**
     * Uses the backup base URL for the current event and returns silently when no user id is
     * stored.
     */
    public static void triggerLeadBackup() {

        RequestParams requestParams = getRequestParamsForBackup("lead", AppgradeApplication.getCurrentEventSlug());

        if (hasAuthorization(requestParams)) {

            // The second argument is sent as an empty string, and the callback receives no params.
            requestParams.request.triggerLeadBackup(requestParams.userId, "", new TriggerLeadBackupCallback());
        }
    }

}
