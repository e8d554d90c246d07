/*
 * Shows the logged-in person's profile as a detail screen: a header with name, mail and photo,
 * then cards for company, about, contact, links and actions. onCreate fixes the event slug, and
 * onCreateView loads the Person for it and builds every card in screen order. The action buttons
 * open the edit forms through switchContent, and logout asks for confirmation before clearing the
 * session and then either restarting at the login screen or closing the profile. mInflater,
 * mEntity, mModuleType, mScreenName and mLinearLayoutInformation are inherited from DetailFragment
 * and set here.
 */
package net.lanranor.appgrade.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * The logged-in user's own profile, with buttons to edit it, edit the interests and log out.
 */
public class ProfileFragment extends DetailFragment {

    /**
     * Set once in onCreate and used for every read of the profile and passed to each edit form.
     */
    private String mEventSlug;
    private Person mPerson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With unified login the session, and so the profile, belongs to the app event.
        mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        // Module name sent with every click event of this screen.
        mModuleType = "Profile";
        mScreenName = "Profile";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Read on every view, so the profile shows the changes made in the edit forms.
        mPerson = Person.retrieveMyData(mEventSlug);
        // The same Person is kept as the entity, and getEntity returns it too.
        mEntity = mPerson;

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.profile_title));

        View view = mInflater.inflate(R.layout.fragment_entity_detail, container, false);
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        // The cards are added in the order they appear; the company and contact cards are left out
        // when they have nothing to show.
        configHeader(view);
        addCompanyCard();
        addAboutCard(mPerson.getInfo());
        addContactCard();
        addHyperlinksCard(mPerson.getHyperlinks());
        addActionsCard();

        return view;
    }

    private void configHeader(View view) {
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        // A user without a participant record still has the login name.
        textViewTitle.setText(TextUtils.isEmpty(mPerson.getName()) ? User.getLogin(mEventSlug) : mPerson.getName());

        TextView textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
        // Without a mail the subtitle is hidden rather than left empty.
        if (TextUtils.isEmpty(mPerson.getMail())) {
            textViewSubtitle.setVisibility(View.GONE);
        } else {
            textViewSubtitle.setText(mPerson.getMail());
        }

        ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.imageCirclePhoto);
        // The round photo view is made visible here for the profile header.
        imageViewPhoto.setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(Placeholder.emptyPersonImage())
                .showImageForEmptyUri(Placeholder.emptyPersonImage())
                .showImageOnLoading(Placeholder.loadingPersonImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(mPerson.getPhoto(), imageViewPhoto, options);
    }

    private void addCompanyCard() {
        // Falls back from the person's company name to the linked company's name, then to "": with
        // no name but a company named Acme, Acme is shown.
        String companyName = !TextUtils.isEmpty(mPerson.getCompanyName()) ? mPerson.getCompanyName()
                : mPerson.getCompany() != null ? mPerson.getCompany().getName() : "";
        // The card appears when either the company or the job title is set, and addText gets both.
        if (!TextUtils.isEmpty(companyName) || !TextUtils.isEmpty(mPerson.getJobTitle())) {
            LinearLayout card = addCard(ResourceManager.getString(R.string.section_company));
            addText(card, companyName, mPerson.getJobTitle());
        }
    }

    private void addContactCard() {
        // City, state and country alone do not make the card appear, but are shown once phone or
        // mail is present.
        if (TextUtils.isEmpty(mPerson.getPhone()) && TextUtils.isEmpty(mPerson.getMail())) {
            return;
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.section_contact));
        addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_phone), mPerson.getPhone());
        addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_email), mPerson.getMail());
        addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_city), mPerson.getCity());
        addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_state), mPerson.getState());
        addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_country), mPerson.getCountry());
    }

    private void addActionsCard() {
        // The actions card has no title.
        LinearLayout card = addCard();

        addButton(card, R.drawable.icon_note, R.color.list_section_color,
                ResourceManager.getString(R.string.profile_edit_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.sendClickEvent(mModuleType, "Edit", mPerson.getEntity(), mPerson.getId());
                        // Opens the edit form for the same event slug, so onCreateView reloads the
                        // edited data on return.
                        getBaseActivity().switchContent(FormRegisterFragment.newInstance(mEventSlug));
                    }
                });

        // Interests are the categories the event offers at registration.
        if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            // Added only when the database has login option categories for this event slug;
            // otherwise the card holds just the edit and logout buttons.
            addButton(card, R.drawable.icon_check_on, R.color.list_section_color,
                    ResourceManager.getString(R.string.profile_edit_interests_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.sendClickEvent(mModuleType, "Edit Interests", mPerson.getEntity(), mPerson.getId());
                            getBaseActivity().switchContent(FormEditInterestFragment.Companion.newInstance(mEventSlug));
                        }
                    });
        }

        addButton(card, R.drawable.icon_participant, R.color.list_section_color,
                ResourceManager.getString(R.string.profile_logout_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout runs only after the dialog's yes.
                        showLogoutDialog();
                    }
                });
    }

    private void showLogoutDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.profile_logout_confirm_title))
                .setMessage(ResourceManager.getString(R.string.profile_logout_confirm_description))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The no button has no listener, so it only dismisses the dialog.
                        logout();
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), null)
                .show();
    }

    /**
     * A restricted app cannot be used logged out, so it goes back to its login screen with a new
     * task; otherwise the drawers are told of the logout and the profile closes.
     */
    private void logout() {
        // The click event is sent before User.logout clears the session.
        Analytics.sendClickEvent(mModuleType, "Logout", mPerson.getEntity(), mPerson.getId());
        User.logout();

        // The restriction flag is read for the app's own event, not for mEventSlug.
        if (ResourceManager.getFlag("event_restricted", AppgradeApplication.getAppEventSlug())) {
            // The current event is set back to the app's event before its login screen opens.
            AppgradeApplication.setCurrentEventSlug(AppgradeApplication.getAppEventSlug());
            Intent intent = new Intent().setClass(getActivity(), LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot return
            // to the logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // The same login broadcast tells the listeners the session changed, here to logged out.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .sendBroadcast(new Intent(MainActivity.LOGIN_BROADCAST));
        // Opened from the side menu the profile is the only screen, so the home screen replaces it.
        boolean onlyScreen = getFragmentManager().getBackStackEntryCount() == 1;
        // The back stack count is read before popping; with a count of 1 the pop leaves it at 0,
        // and selectHome fills the empty screen.
        getFragmentManager().popBackStack();
        if (onlyScreen) {
            ((MainActivity) getActivity()).selectHome();
        }
    }

    @Override
    protected String getPageName() {
        // The page name reported for this screen is its screen name, "Profile".
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        // The Person loaded in onCreateView, null before the first view is made.
        return mPerson;
    }
}
