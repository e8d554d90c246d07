/*
 * Shows a two-step guided tour: first the menu button, then a list item. Titles, descriptions and
 * dismiss text come from ResourceManager, so event data can override them. Both steps share one
 * mask colour and one delay, and each step closes on any touch.
 */
package net.lanranor.util;

import android.app.Activity;
import android.view.View;

import net.lanranor.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class Onboarding {

    /**
     * Identifies this sequence to the showcase library; a different ID makes it count as a
     * separate sequence.
     */
    private static final String LEAD_ONBOARDING_ID = "lead_onboarding";

    public static void lead(Activity activity, View menuButton, View recyclerItem) {

        ShowcaseConfig config = new ShowcaseConfig();
        // Delay in milliseconds before each step appears.
        config.setDelay(1000);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, LEAD_ONBOARDING_ID);
        sequence.setConfig(config);

        // Uses the event's colour when one is configured, otherwise the compiled onboarding
        // colour.
        int maskColour = ResourceManager.getColor(R.color.onboarding_color);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(activity)
                .setTarget(menuButton)
                .setTitleText(ResourceManager.getString(R.string.lead_onboard_menu_title))
                .setContentText(ResourceManager.getString(R.string.lead_onboard_menu_description))
                .setDismissText(ResourceManager.getString(R.string.lead_onboard_got_it))
                .setMaskColour(maskColour)
                .setDismissOnTouch(true).build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(activity)
                .setTarget(recyclerItem)
                .setTitleText(ResourceManager.getString(R.string.lead_onboard_button_title))
                .setContentText(ResourceManager.getString(R.string.lead_onboard_button_description))
                .setDismissText(ResourceManager.getString(R.string.lead_onboard_got_it))
                .setMaskColour(maskColour)
                .setDismissOnTouch(true).build());
        sequence.start();
    }
}
