/*
 * Seeds the local database from JSON files bundled as raw resources, then hands over to
 * ContentManager for its update. The first run is tracked by a flag in the
 * "application-preferences" shared preferences. On that run every entity type is parsed with Gson,
 * inserted through InsertionContentManager, and has its last_update value recorded through
 * UpdateDatabaseManager. On later runs only menu and config are reloaded, and only when their
 * recorded last update is 0. onHandleIntent sets mEventSlug and syncService sets mGson, and every
 * loading step after that reads both.
 */
package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

/**
 * An IntentService handles its intents one at a time on a worker thread, so the file reads and
 * database inserts below run off the main thread.
 */
public class AppContentManager extends IntentService {
    
    /**
     * Created anew in syncService; every get...Json method parses through it, so none of them may
     * be called before syncService has set it.
     */
    private Gson mGson;
    /**
     * Event slug read in onHandleIntent and passed along with every insert and every last-update
     * record.
     */
    private String mEventSlug;
    
	public AppContentManager() {
	    // The string passed to the superclass names the service's worker thread.
	    super("ContentManagerService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	    mEventSlug = AppgradeApplication.getAppEventSlug();
        syncService();
	}
	
    /**
     * synchronized makes calls on the same instance run one after another.
     */
    public synchronized void syncService() {
        
        SharedPreferences sharedPreferences = getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install takes the full seeding path.
        boolean isFirstRunning = sharedPreferences.getBoolean("isFirstRunning", true);
        
        // Must come before firstUpdate and the menu and config loads, which all parse through
        // mGson.
        mGson = new Gson();
        
        if(isFirstRunning) {
            firstUpdate();
        } else {
            AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
            // A recorded last update of 0 is taken to mean the menu still needs seeding, so it is
            // parsed, inserted and recorded again here; config below follows the same rule.
            if(mDatabase.retrieveLastUpdateForType("menu") == 0){
                RequestJson<RawMenu> menuObject = getMenuJson();
                InsertionContentManager.INSTANCE.manageMenu(menuObject, mEventSlug);
                UpdateDatabaseManager.updateLastUpdateForEntityOrType("menu", menuObject.last_update, mEventSlug);
            }
            if(mDatabase.retrieveLastUpdateForType("config") == 0){
                RequestJson<RawConfig> configObject = getConfigJson();
                InsertionContentManager.INSTANCE.manageMeta(configObject, mEventSlug);
                UpdateDatabaseManager.updateLastUpdateForEntityOrType("config", configObject.last_update, mEventSlug);
            }
        }
        
        // Runs on every request, after either seeding path has finished.
        ContentManager containerContentManager = new ContentManager(mEventSlug);
        containerContentManager.update();
    }

    private void firstUpdate() {
        
        // User first running not anymore true
        SharedPreferences sharedPreferences = getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
        // The flag is cleared and committed synchronously before any loading. A run that stops
        // partway therefore does not repeat the full seed next time; syncService then rechecks
        // only menu and config.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstRunning", false);
        editor.commit();
        
        // Every block here takes the same three steps in order: parse the bundled file, insert its
        // contents, then record its last_update under the type key that syncService and later
        // updates read.
        RequestJson<RawMenu> menuObject = getMenuJson();
        InsertionContentManager.INSTANCE.manageMenu(menuObject, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("menu", menuObject.last_update, mEventSlug);
        
        RequestJson<RawConfig> configObject = getConfigJson();
        InsertionContentManager.INSTANCE.manageMeta(configObject, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("config", configObject.last_update, mEventSlug);
        
        RequestJson<RawEntry> entryObject = getEntryJson();
        InsertionContentManager.INSTANCE.manageEntries(entryObject, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("entry", entryObject.last_update, mEventSlug);
        
        // The "config_broadcast" local broadcast is sent once menu, config and entries are stored,
        // before the remaining types load, so listeners can react to the config without waiting
        // for the whole seed.
        Intent broadcastBanner = new Intent("config_broadcast");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(broadcastBanner);
        
        RequestJson<RawCompany> companyObject = getCompanyJson();
        InsertionContentManager.INSTANCE.manageCompany(companyObject, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("company", companyObject.last_update, mEventSlug);
        
        RequestJson<RawOnGoing> ongoingObject = getOnGoingJson();
        InsertionContentManager.INSTANCE.manageOnGoings(ongoingObject, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("ongoing", ongoingObject.last_update, mEventSlug);
        
        RequestJson<RawProduct> productObject = getProductJson();
        InsertionContentManager.INSTANCE.manageProducts(productObject, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("product", productObject.last_update, mEventSlug);
        
        RequestJson<RawAdvertisement> advertisementObject = getAdvertisementJson();
        InsertionContentManager.INSTANCE.manageAdvertisements(advertisementObject, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("advertisement", advertisementObject.last_update, mEventSlug);
        
        // The variables from here on are named differently, but each block keeps the same parse,
        // insert and record order.
        RequestJson<RawPlace> ralfPlaces = getPlaceJson();
        InsertionContentManager.INSTANCE.managePlaces(ralfPlaces, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("place", ralfPlaces.last_update, mEventSlug);
        
        RequestJson<RawCategory> ralfCategories = getCategoryJson();
        InsertionContentManager.INSTANCE.manageCategory(ralfCategories, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("category", ralfCategories.last_update, mEventSlug);
        
        RequestJson<RawWebView> ralfWebviews = getWebViewJson();
        InsertionContentManager.INSTANCE.manageWebView(ralfWebviews, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("webview", ralfWebviews.last_update, mEventSlug);
        
        RequestJson<RawHyperlink> ralfHyperlinks = getHyperlinkJson();
        InsertionContentManager.INSTANCE.manageHyperlinks(ralfHyperlinks, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("hyperlink", ralfHyperlinks.last_update, mEventSlug);
        
        RequestJson<RawSubevent> ralfSubevents = getSubeventJson();
        InsertionContentManager.INSTANCE.manageSubevent(ralfSubevents, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("subevent", ralfSubevents.last_update, mEventSlug);
        
        // Questions are the last type loaded; nothing in this method signals that the full seed
        // has finished.
        RequestJson<RawQuestion> ralfQuestions = getQuestionJson();
        InsertionContentManager.INSTANCE.manageQuestion(ralfQuestions, mEventSlug);
        UpdateDatabaseManager.updateLastUpdateForEntityOrType("question", ralfQuestions.last_update, mEventSlug);
    }
    
    private RequestJson<RawMenu> getMenuJson() {
        // The anonymous TypeToken subclass keeps the generic type RequestJson<RawMenu> at runtime,
        // which a plain class literal would lose through erasure; every loader below uses the same
        // pattern.
        Type menuType = new TypeToken<RequestJson<RawMenu>>() {}.getType();
        // Reads the raw menu resource through jsonReaderFromResource and lets Gson map its fields,
        // including last_update, onto RequestJson.
        return mGson.fromJson(jsonReaderFromResource(R.raw.menu), menuType);
    }
    
    private RequestJson<RawConfig> getConfigJson() {
        Type configtype = new TypeToken<RequestJson<RawConfig>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.config), configtype);
    }
    
    private RequestJson<RawHyperlink> getHyperlinkJson() {
        Type hyperlinkType = new TypeToken<RequestJson<RawHyperlink>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.hyperlink), hyperlinkType);
    }
    
    private RequestJson<RawWebView> getWebViewJson() {
        Type webViewType = new TypeToken<RequestJson<RawWebView>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.webview), webViewType);
    }
    
    private RequestJson<RawCategory> getCategoryJson() {
        Type categoryType = new TypeToken<RequestJson<RawCategory>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.category), categoryType);
    }
    
    private RequestJson<RawProduct> getProductJson() {
        Type productType = new TypeToken<RequestJson<RawProduct>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.product), productType);
    }
    
    private RequestJson<RawOnGoing> getOnGoingJson() {
        Type ogType = new TypeToken<RequestJson<RawOnGoing>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.ongoing), ogType);
    }
    
    private RequestJson<RawPlace> getPlaceJson() {
        Type placeType = new TypeToken<RequestJson<RawPlace>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.place), placeType);
    }

    private RequestJson<RawCompany> getCompanyJson() {
        Type companyType = new TypeToken<RequestJson<RawCompany>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.company), companyType);
    }
    
    private RequestJson<RawAdvertisement> getAdvertisementJson() {
        Type adType = new TypeToken<RequestJson<RawAdvertisement>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.advertisement), adType);
    }
    
    private RequestJson<RawEntry> getEntryJson() {
        Type entryType = new TypeToken<RequestJson<RawEntry>>() {}.getType();
        // firstUpdate loads the entries right after config, before the config broadcast is sent.
        return mGson.fromJson(jsonReaderFromResource(R.raw.entry), entryType);
    }
    
    private RequestJson<RawSubevent> getSubeventJson() {
        Type subType = new TypeToken<RequestJson<RawSubevent>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.subevent), subType);
    }
    
    private RequestJson<RawQuestion> getQuestionJson() {
        Type qType = new TypeToken<RequestJson<RawQuestion>>() {}.getType();
        return mGson.fromJson(jsonReaderFromResource(R.raw.question), qType);
    }
    
    private BufferedReader jsonReaderFromResource(int resourceId) {
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android, so the bundled JSON files are decoded as UTF-8.
        return new BufferedReader(new InputStreamReader(getResources().openRawResource(resourceId)));
    }
	
}
