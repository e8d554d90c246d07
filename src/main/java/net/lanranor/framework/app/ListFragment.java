/*
 * Base list fragment that inflates fragment_list, with a swipe-refresh container, a list and an
 * empty layout, and shows the list first. showEmptyView hides the list and fills the empty layout
 * for one of three cases: search, favorites, or a per-list-type message looked up by name with
 * default fallbacks. mListType must be set before showEmptyView runs, since it is used to build
 * string names and is compared directly.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public abstract class ListFragment extends ContentFragment {

    protected String mListEntity;
    protected String mListType;
    protected LinearLayout mEmptyView;
    protected View mShadowLayout;
    protected ListView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected boolean mIsFavorite = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_list, null, false);

        mListView = (ListView) rootView.findViewById(R.id.listView);
        mEmptyView = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mShadowLayout = rootView.findViewById(R.id.shadow_view);

        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        return rootView;
    }

    protected void showEmptyView(boolean isSearch) {

        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        String title;
        String description;
        int image;

        // A search result takes priority over the favorites case when both apply.
        if (isSearch) {
            title = ResourceManager.getString(R.string.search_empty_title);
            description = ResourceManager.getString(R.string.search_empty_description);
            image = R.drawable.search_empty_image;
        } else if (mIsFavorite) {
            title = ResourceManager.getString(R.string.favorite_empty_title);
            description = ResourceManager.getString(R.string.favorite_empty_description);
            image = R.drawable.favorite_empty_image;
        } else {
            // The string name is built from the list type: for example, "speaker" looks up
            // "speaker_empty_title". When that lookup gives an empty string, the default title is
            // used; the description works the same way.
            title = (!ResourceManager.getString(mListType + "_empty_title").isEmpty())
                    ? ResourceManager.getString(mListType + "_empty_title")
                    : ResourceManager.getString(R.string.default_empty_title);
            description = (!ResourceManager.getString(mListType + "_empty_description").isEmpty())
                    ? ResourceManager.getString(mListType + "_empty_description")
                    : ResourceManager.getString(R.string.default_empty_description);
            image = R.drawable.no_content_image;
        }


        ColoredTextView emptyTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_title);
        TextView emptyDescription = (TextView) mEmptyView.findViewById(R.id.empty_description);
        ColoredImageView emptyImage = (ColoredImageView) mEmptyView.findViewById(R.id.empty_image);

        emptyTitle.setText(title);
        emptyDescription.setText(description);
        emptyImage.setImageResource(image);

        // Message and mail lists hide the image view, although the image resource is still set
        // above.
        if (mListType.equals("message") || mListType.equals("mail")) {
            mEmptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
        }

    }
}
