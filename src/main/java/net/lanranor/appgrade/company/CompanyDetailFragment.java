/*
 * Shows one company's detail screen. onCreate loads the company from the id and event slug in the
 * arguments and hands the module type, screen name and entity to DetailFragment. onCreateView
 * builds the header, then appends cards through DetailFragment helpers into
 * mLinearLayoutInformation, so the order of the add calls is the on-screen order. The options menu
 * shows and toggles the favourite bookmark and offers a share chooser. The fragment must be
 * created through newInstance, since onCreate reads its arguments.
 */
package net.lanranor.appgrade.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Company;
import net.lanranor.model.Entity;
import net.lanranor.model.Note;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Detail screen of a company: logo and name, about, stand (with the visited mark), contact, the
 * user's notes on it, links, and its products, sessions and people.
 */
public class CompanyDetailFragment extends DetailFragment {

    private Company mCompany;

    /**
     * Both keys are required: onCreate reads them without a fallback.
     */
    public static CompanyDetailFragment newInstance(long id, String eventSlug) {
        CompanyDetailFragment fragment = new CompanyDetailFragment();
        Bundle args = new Bundle();
        args.putLong(OBJECT_ID, id);
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so every later method can rely on mCompany; its name also
        // goes into the screen name below.
        mCompany = Company.retrieveData(getArguments().getLong(OBJECT_ID), getArguments().getString(EVENT_SLUG));
        mModuleType = "Company";
        mScreenName = mModuleType + " Detail - " + mCompany.getName();
        mEntity = mCompany;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the field for the DetailFragment helpers that inflate cells.
        mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_entity_detail, container, false);

        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        // This must be set before any add call, because every card is appended to this layout.
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        // The title key is the company type followed by "_detail"; the share subject uses the same
        // key.
        getBaseActivity().configureActionBar(ResourceManager.getString(mCompany.getType() + "_detail"));
        setHasOptionsMenu(true);

        configHeader(view);

        // Each card appears in the order of these calls.
        addAboutCard(mCompany.getInfo());
        addStandCard();
        addContactCard();
        addNotesCard();
        addHyperlinksCard(mCompany.getHyperlinks());
        addTypedListCard(mCompany.getProducts());
        addTypedListCard(mCompany.getOnGoings());
        addTypedListCard(mCompany.getPersons());
        addReviewCard(mCompany);

        return view;
    }

    private void configHeader(View view) {
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewTitle.setText(mCompany.getName());

        // The first category is the subtitle; without one the subtitle is hidden.
        TextView textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
        // A null list and an empty list both hide the subtitle.
        if (mCompany.getCategory() != null && !mCompany.getCategory().isEmpty()) {
            textViewSubtitle.setText(mCompany.getCategory().get(0).getName());
        } else {
            textViewSubtitle.setVisibility(View.GONE);
        }

        ImageView imageViewLogo = (ImageView) view.findViewById(R.id.imageCirclePhoto);
        imageViewLogo.setVisibility(View.VISIBLE);
        // Built on each call; the empty thumbnail serves both a missing URI and a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(Placeholder.emptyThumbnailImage())
                .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(mCompany.getPhoto(), imageViewLogo, options);
    }

    private void addStandCard() {
        // This card is the last child of mLinearLayoutInformation, and the removal below depends
        // on that: nothing may be added between this call and the check.
        LinearLayout card = addCard();
        // The card is removed again when the company has neither a place name nor named stands.
        if (!addFloorplanView(card, ResourceManager.getString(R.string.detail_title_stand), mCompany.getPlaceName(), mCompany.getPlace())) {
            mLinearLayoutInformation.removeViewAt(mLinearLayoutInformation.getChildCount() - 1);
            // Returning here also skips the visited box, so it is never offered without a stand.
            return;
        }
        // The visited mark is what the floorplan's visited filter shows.
        AppCompatCheckBox visited = new AppCompatCheckBox(getActivity());
        visited.setText(ResourceManager.getString(R.string.floorplan_filter_visited));
        // The box is checked before the listener is attached, so the initial state does not call
        // saveVisited.
        visited.setChecked(getBooleanVisited(mCompany.getBookmarks().get("visited")));
        visited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Each toggle calls saveVisited with the box and the company.
                saveVisited(button, mCompany);
            }
        });
        card.addView(visited);
    }

    /**
     * The user's notes linked to this company, each opening the note, and a button that starts a
     * new note already linked to it; shown only when the event has the notes menu.
     */
    private void addNotesCard() {
        // The check comes before addCard, so no empty card is left behind.
        if (!AppgradeDatabase.getInstance().hasMenuByMode("note")) {
            return;
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.note_title));
        // Each note is final so its click listener can open that note's detail by id.
        for (final Note note : Note.retrieveAllByEntityId(Company.ENTITY, mCompany.getId())) {
            addCell(card, null, note.getInfo(), R.drawable.icon_note, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().switchContent(NoteDetailFragment.newInstance(note.getId()));
                }
            });
        }
        // The add button comes after the notes, so it sits below them, or alone when there are
        // none.
        addButton(card, R.drawable.icon_note, R.color.list_section_color, ResourceManager.getString(R.string.note_add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().switchContent(NoteDetailFragment.newInstance(Company.ENTITY, mCompany.getId()));
            }
        });
    }

    private void addContactCard() {
        // The card is built only when at least one of the four fields is non-empty.
        if (TextUtils.isEmpty(mCompany.getAddress()) && TextUtils.isEmpty(mCompany.getPhone())
                && TextUtils.isEmpty(mCompany.getEmail()) && TextUtils.isEmpty(mCompany.getSite())) {
            return;
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.section_contact));
        addAddressView(card, mCompany.getAddress());
        addPhoneView(card, mCompany.getPhone());
        addMailView(card, mCompany.getEmail());
        addWebsiteView(card, mCompany.getSite(), mCompany);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is shared with the product detail and holds the favourite and share
        // items.
        inflater.inflate(R.menu.fragment_product_detail, menu);
        // The checked state and the star icon come from the same value, so they always agree.
        boolean isFavorite = getBooleanFavorite(mCompany.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_favorite:
                // The menu item is passed along with the company.
                saveFavorite(item, mCompany);
                break;
            case R.id.menu_share:
                showShareDialog();
                break;
        }
        // Every item, handled here or not, still goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void showShareDialog() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The subject is the type's detail title, a dash and the app name.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceManager.getString(mCompany.getType() + "_detail") + " - " + ResourceManager.getString(R.string.app_name));
        String text = mCompany.getName();
        // With a site the text is "name - site"; otherwise it is just the name.
        if (!TextUtils.isEmpty(mCompany.getSite())) {
            text += " - " + mCompany.getSite();
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The share event is sent before the chooser opens, so it is counted even if the user
        // cancels.
        Analytics.sendShareEvent(mModuleType, mCompany.getName(), mCompany.getEntity(), mCompany.getId());
        startActivity(Intent.createChooser(sendIntent, ResourceManager.getString(R.string.menu_share)));
    }

    @Override
    protected String getPageName() {
        // Set in onCreate as the module type, " Detail - " and the company name.
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        // This is the same object that onCreate stored in mEntity.
        return mCompany;
    }
}
