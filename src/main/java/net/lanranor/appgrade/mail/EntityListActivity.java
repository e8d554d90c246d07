/*
 * Lets the user pick participants from a searchable list and hands the picked ids and names back
 * to the caller as the activity result. `onCreate` reads the preselected ids, names, entity type
 * and event slug from the intent and leaves out the current user's own id. It then shares the
 * resulting id and name lists with EntityListAdapter, which adds and removes entries as rows are
 * tapped. Each tap comes back through `onClick`, which rebuilds the names header and the apply
 * item's title, and may close the screen at once when a flag for the entity type is set.
 * `closeActivity` appends the current user's id before setting the result.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.ColoredTextView;

public class EntityListActivity extends AppCompatActivity implements ItemClickListener
{

    public static final int FILTER_REQUEST_CODE = 102;
    public static final String PARAM_EVENT_SLUG = "EVENT_SLUG";
    /**
     * Key for a long array of participant ids: read as the preselection in `onCreate` and written
     * back, with the current user's id appended, in `closeActivity`.
     */
    public static final String PARAM_PARTICIPANTS_ID = "PARTICIPANTS_ID";
    public static final String PARAM_PARTICIPANTS_NAME = "PARTICIPANTS_NAME";
    public static final String PARAM_ENTITY_TYPE = "ENTITY_TYPE";
    @Bind(R.id.header) LinearLayout mHeader;
    @Bind(R.id.recycler_entity_list) RecyclerView mRecyclerView;
    @Bind(R.id.entity_selected_names) TextView mSelectedNames;
    EntityListAdapter mAdapter;
    @Bind(R.id.empty_layout) LinearLayout mEmptyView;
    @Bind(R.id.empty_title) ColoredTextView mEmptyTitle;
    @Bind(R.id.empty_description) TextView mEmptyDescription;
    @Bind(R.id.empty_image) ImageView mEmptyImage;
    /**
     * Set in `onCreateOptionsMenu`; `showParticipantNames` writes its title, so the menu must
     * exist before a row tap is handled.
     */
    private MenuItem mApplyItem;

    private String mPersonNames = "";
    /**
     * These two lists are the very instances handed to the adapter, which edits them in place on
     * each tap, so no copy back is needed to learn the current selection.
     */
    private ArrayList<String> mParticipantNames = new ArrayList<>();
    private ArrayList<Long> mPersonsId = new ArrayList<>();
    /**
     * Normalized search text, kept so `onPrepareOptionsMenu` can restore it into the SearchView.
     */
    protected String mSearch = "";
    private String mEntityType = "";
    private String mEventSlug = "";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without extras, the ids stay null and the three strings fall back to empty; with extras
        // but a missing key, `getString` gives null instead.
        long[] participantsId = bundle != null ? bundle.getLongArray(PARAM_PARTICIPANTS_ID) : null;
        mPersonNames = bundle != null ? bundle.getString(PARAM_PARTICIPANTS_NAME) : "";
        mEntityType = bundle != null ? bundle.getString(PARAM_ENTITY_TYPE) : "";
        mEventSlug = bundle != null ? bundle.getString(PARAM_EVENT_SLUG) : "";

        // The slug must be resolved before the loop below, since the current user's participant id
        // is looked up per event.
        mEventSlug = TextUtils.isEmpty(mEventSlug) ? AppgradeApplication.getCurrentEventSlug() : mEventSlug;

        if (participantsId != null)
        {
            List<Person> participants = Person.retrieveByIds(participantsId);
            for (Person person : participants)
            {
                // The current user is kept out of the editable selection so they never appear as
                // picked; `closeActivity` adds their id back on return.
                if (person.getId() != User.getParticipantId(mEventSlug))
                {
                    mPersonsId.add(person.getId());
                    mParticipantNames.add(person.getName());
                }
            }
        }

        setContentView(R.layout.recycler_entity_list);
        // Binding has to follow `setContentView`, or the required views cannot be found.
        ButterKnife.bind(this);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        configActionBar();

        mHeader.setBackgroundColor(AppgradeApplication.mainColor);

        // The header starts with the names passed in by the caller; it is rebuilt from the
        // selection list only after the first tap.
        mSelectedNames.setText(mPersonNames);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The first load uses the empty search text; later loads come from the search listener.
        List<Person> participantsAdded = Person.retrieveAllParticipants(mSearch);
        mAdapter = new EntityListAdapter(participantsAdded, mPersonsId, mParticipantNames);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);

        // With no participants at all, the list is swapped for the networking placeholder instead
        // of an empty list.
        if (mAdapter.getItemCount() == 0)
        {
            showEmptyView(R.string.networking_empty_title, R.string.networking_empty_description, R.drawable.no_content_image);
        }
    }

    /**
     * Joins the selected names with ", " and strips the trailing separator, e.g. ["Ann", "Bo"]
     * gives "Ann, Bo, " and then "Ann, Bo". The apply item reads "apply" when any name is selected
     * and "cancel" when none is.
     */
    private void showParticipantNames()
    {
        mPersonNames = "";
        for (String name : mParticipantNames)
        {
            mPersonNames += name + ", ";
        }

        if (mPersonNames.length() > 0)
        {
            mPersonNames = mPersonNames.substring(0, mPersonNames.length() - 2);
            mApplyItem.setTitle(ResourceManager.getString(R.string.filter_apply));
        }
        else
        {
            mApplyItem.setTitle(ResourceManager.getString(R.string.cancel));
        }
        mSelectedNames.setText(mPersonNames);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        SearchView searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        // Restores a non-empty query when the menu is prepared again; `false` means the query is
        // not submitted, and `clearFocus` leaves it expanded without focus.
        if (!TextUtils.isEmpty(mSearch)) {
            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.activity_list_menu, menu);
        mApplyItem = menu.findItem(R.id.menu_apply);

        // Same title rule as `showParticipantNames`, but decided from the preselected id count
        // because no tap has happened yet.
        if (mPersonsId.size() > 0)
        {
            mApplyItem.setTitle(ResourceManager.getString(R.string.filter_apply));
        }
        else
        {
            mApplyItem.setTitle(ResourceManager.getString(R.string.cancel));
        }

        configureSearch(menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_apply)
        {
            // Apply and cancel are the same item; only a non-empty selection makes `closeActivity`
            // set a result.
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void configureSearch(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(item);
        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextChange(String newText)
            {
                // Every keystroke reloads the people from `Person.retrieveAllParticipants` with
                // the normalized text.
                mSearch = StringNormalizer.normalize(newText);

                List<Person> allPersons = Person.retrieveAllParticipants(mSearch);

                if (allPersons.size() > 0)
                {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // Only the displayed people are replaced; the shared selection lists are
                    // untouched, so checks survive across searches.
                    mAdapter.configureList(allPersons);
                }
                else
                {
                    // A search with no hits uses the search placeholder rather than the networking
                    // one.
                    showEmptyView(R.string.search_empty_title, R.string.search_empty_description, R.drawable.search_empty_image);
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override public boolean onQueryTextSubmit(String query)
            {
                KeyboardResources.hideKeyboard(EntityListActivity.this);
                return false;
            }
        });
    }

    /**
     * Takes string and drawable resource ids, hides the list and shows the placeholder filled with
     * them.
     */
    private void showEmptyView(int emptyTitle, int emptyDescription, int emptyImage)
    {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyTitle.setText(ResourceManager.getString(emptyTitle));
        mEmptyDescription.setText(ResourceManager.getString(emptyDescription));
        mEmptyImage.setImageResource(emptyImage);
    }

    public void closeActivity()
    {
        // With nothing selected no result is set, so the caller receives the platform's default
        // canceled result.
        if (mPersonsId.size() > 0)
        {
            // the current user is always part of the returned selection
            mPersonsId.add(User.getParticipantId(mEventSlug));
            long[] idArray = new long[mPersonsId.size()];
            for (int i = 0; i < mPersonsId.size(); i++)
            {
                idArray[i] = mPersonsId.get(i);
            }

            // The launching intent is reused as the result, so any other extras it carried go back
            // to the caller too.
            getIntent().putExtra(PARAM_PARTICIPANTS_NAME, mPersonNames);
            getIntent().putExtra(PARAM_PARTICIPANTS_ID, idArray);
            setResult(Activity.RESULT_OK, getIntent());
        }

        super.finish();
    }

    private void configActionBar()
    {
        int color = AppgradeApplication.mainColor;

        getSupportActionBar().setTitle(ResourceManager.getString(R.string.mail_choose_participants));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        // Status bar colour and task description APIs exist only from Lollipop on, so older
        // versions get just the action bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(color);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    ResourceManager.getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
                    color);
            setTaskDescription(taskDescription);
        }
    }

    /**
     * Called by the adapter after it has already updated the shared lists, so the names reflect
     * this tap. The flag key is the entity type plus "_group_disable"; when it is set, one tap
     * closes the screen with that selection.
     */
    @Override public void onClick(View view, int position)
    {
        showParticipantNames();

        if (ResourceManager.getFlag(mEntityType + "_group_disable"))
        {
            closeActivity();
        }
    }

}
