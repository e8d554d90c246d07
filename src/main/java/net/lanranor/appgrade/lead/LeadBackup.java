/*
 * Keeps a per-user JSON backup of captured leads on external storage and uploads it to the server.
 * The constructor fixes the backup file under a folder for the current event and creates it if it
 * is absent. save() rereads the whole stored list, appends one lead and rewrites the file, and
 * send() uploads the file as it stands.
 */
package net.lanranor.appgrade.lead;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.LeadBackupCallback;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

import retrofit.mime.TypedFile;

public class LeadBackup {

    /**
     * Assigned in the constructor before any file I/O, so it is set even when creating the
     * directories or the file fails.
     */
    private File mFile;

    public LeadBackup() {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/net.lanranor.condenast/" + AppgradeApplication.getCurrentEventSlug();
            // The file is named after the login, so each user in the same event gets a separate
            // file, e.g. login "ana" gives ".../<event slug>/ana.json".
            mFile = new File(path, User.getLogin() + ".json");
            mFile.getParentFile().mkdirs();
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty new file parses to null in Gson, so that case becomes an empty list. A missing file
     * also yields an empty list.
     */
    private List<Lead> read() {
        List<Lead> leadList = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(mFile);
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<Lead>>() {
            }.getType();
            leadList = gson.fromJson(new InputStreamReader(fileInputStream), type);
            if (leadList == null) {
                leadList = new ArrayList<>();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return leadList;
    }

    /**
     * Writes nothing. It returns the JSON of the stored leads plus the new one, e.g. 2 stored
     * leads give an array of 3.
     */
    public String update(Lead newEntry) {
        List<Lead> leadList = read();
        leadList.add(newEntry);
        return new Gson().toJson(leadList);
    }

    public void save(Lead newEntry) {
        try {
            String stringJson = update(newEntry);

            // This stream truncates the file, which is why update() rereads every earlier entry
            // first.
            FileOutputStream fileOutputStream = new FileOutputStream(mFile);
            fileOutputStream.write(stringJson.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
        }
    }

    public void send() {
        final TypedFile typedFile = new TypedFile("application/json", mFile);
        RequestParams requestParams = RequestsManager.getPassportRequestParamsForUser();
        // Without request params for the user, nothing is uploaded.
        if (requestParams != null) {
            requestParams.request.backupLead(AppgradeApplication.getCurrentEventSlug(), typedFile, "bb", new LeadBackupCallback());
        }
    }

}
