/*
 * Base for lists with sticky section headers. The empty message is added as a non-selectable
 * header view inside the list, so showing or hiding it never hides the list itself. An item click
 * opens the entity through NavigationManager using the row id, and also sends a recommendation
 * analytics event when the list is flagged as recommendations. setSearch stores a new query and
 * calls update() only when the query changes.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class StickyListFragment extends ContentFragment {

    protected String mListEntity;
    protected String mListType;
    protected StickyListHeadersListView mListView;
    protected boolean mIsRecommendation = false;
    protected boolean mIsFavorite = false;
    protected String mSearch = "";
    protected static final String LIST_TYPE = "list_type";
    /**
     * Read once, when the fragment instance is created; a later change of current event is not
     * seen by this instance.
     */
    protected String mEventSlug = AppgradeApplication.getCurrentEventSlug();
    private View mEmptyView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sticky_list, container, false);

        mListView = (StickyListHeadersListView) rootView.findViewById(R.id.listView);

        // Inflated without a parent, so AbsListView layout params are set explicitly. The
        // FrameLayout wrapper stays in the list while the inner view switches to GONE, which
        // collapses the header to zero height.
        mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mEmptyView.setLayoutParams(params);
        frameLayout.addView(mEmptyView);

        // Passing false for isSelectable makes clicks on the empty view do nothing. The header
        // takes position 0, which shifts item positions; the click handler uses the row id, which
        // the header does not shift.
        mListView.addHeaderView(frameLayout, null, false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Click Listener que permite abrir una entidad
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mIsRecommendation) {

                    // The row id is passed as both the second and fourth arguments.
                    Analytics.sendRecommendation("Clicked detail " + mListType,
                            String.valueOf(id),
                            mListEntity,
                            String.valueOf(id)
                    );
                }

                KeyboardResources.hideKeyboard(getActivity());

                // The adapter's row id is passed as the entity id to open.
                NavigationManager.INSTANCE.open(getBaseActivity(), mListEntity, id, mEventSlug);
            }
        });
        // getBaseActivity is set in onAttach, which runs before onCreateView, so the host is
        // available here.
        getBaseActivity().setBannerBehavior(View.VISIBLE);
        // Enables the options-menu callbacks for subclasses.
        setHasOptionsMenu(true);

        return rootView;

    }


    protected void showEmptyView(boolean isSearch, boolean isRecommendation) {

        String title;
        String description;
        int image;

        if (isSearch) {
            title = ResourceManager.getString(R.string.search_empty_title);
            description = ResourceManager.getString(R.string.search_empty_description);
            image = R.drawable.search_empty_image;
        } else if (mIsFavorite) {
            title = ResourceManager.getString(R.string.favorite_empty_title);
            description = ResourceManager.getString(R.string.favorite_empty_description);
            image = R.drawable.favorite_empty_image;
        } else {
            // Unlike ListFragment, there is no fallback to default strings when the per-type
            // lookup is empty.
            title = ResourceManager.getString(mListType + "_empty_title");
            description = ResourceManager.getString(mListType + "_empty_description");
            image = R.drawable.no_content_image;
        }

        mEmptyView.setVisibility(View.VISIBLE);

        ColoredTextView emptyTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_title);
        TextView emptyDescription = (TextView) mEmptyView.findViewById(R.id.empty_description);
        ColoredImageView emptyImage = (ColoredImageView) mEmptyView.findViewById(R.id.empty_image);

        emptyTitle.setText(title);
        emptyDescription.setText(description);
        emptyImage.setImageResource(image);

        // Once the recommendation title is shown, later calls with false do not hide it;
        // hideEmptyView hides only the whole empty view.
        if (isRecommendation) {
            ColoredTextView recommendationTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_recommendation_list_title);
            recommendationTitle.setVisibility(View.VISIBLE);
            recommendationTitle.setText(ResourceManager.getString(R.string.favorite_empty_recommendation_header));
        }

    }

    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    // Search
    public void setSearch(String search) {
        // update() runs only when the query changes, so setting the same text again triggers no
        // reload.
        if (!mSearch.equals(search)) {
            mSearch = search;
            this.update();
        }
    }

    // Favorites
    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        // Only stores the flag; the caller must trigger a refresh for it to affect the list or the
        // empty message.
        mIsFavorite = isFavorite;
    }
}
