/*
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (uk.co.deanwild.materialshowcaseview
 * is not served): shows its items one after the other, each once the previous one is dismissed.
 * When the last one is dismissed the sequence id is stored in SharedPreferences, and a sequence
 * with a stored id is not shown again.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcase_sequences";

    private final Activity mActivity;
    private final String mSequenceId;
    private final Queue<MaterialShowcaseView> mItems = new LinkedList<>();
    private ShowcaseConfig mConfig;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        mItems.add(sequenceItem);
        return this;
    }

    public void start() {
        if (getPrefs().getBoolean(mSequenceId, false)) {
            return;
        }
        showNextItem();
    }

    private void showNextItem() {
        MaterialShowcaseView item = mItems.poll();
        if (item == null) {
            getPrefs().edit().putBoolean(mSequenceId, true).apply();
            return;
        }
        // Only the config's delay is used; the library also applies the config's other settings to
        // each item.
        item.show(mActivity, mConfig != null ? mConfig.getDelay() : 0, new Runnable() {
            @Override
            public void run() {
                showNextItem();
            }
        });
    }

    private SharedPreferences getPrefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
