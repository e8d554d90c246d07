/*
 * Backs a sticky-header list of companies. getView inflates the shared product cell only when no
 * recycled row is offered, keeps a ViewHolder in the row's tag and binds one company into it.
 * getHeaderId groups adjacent rows by their normalized first letter, while getHeaderView draws the
 * letter from the raw name. Tag colours and tag texts are set once per holder when it is built;
 * binding only changes per-company content and visibility. updateData swaps the list by reference
 * and redraws.
 */
package net.lanranor.appgrade.company;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Company list with sticky headers by the first letter of the name. Rows use the same cell as
 * the product list: logo, name, favourite star and the premium, recommendation and category tags.
 */
public class CompanyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Used only to build StickyListHeader views in getHeaderView.
     */
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Not final because updateData replaces it; getCount and getItem read it directly, so it must
     * never be null.
     */
    private List<Company> mCompanies;

    /**
     * These three values are read once here; every holder built later copies them into its premium
     * and recommendation tags.
     */
    private final int mListSectionColor;
    private final String mRecommendationText;
    private final String mPremiumText;
    private final DisplayImageOptions mImageLoaderOptions;

    public CompanyAdapter(Context context, List<Company> companies) {
        mContext = context;
        mCompanies = companies;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mListSectionColor = AppgradeApplication.listSectionColor;
        mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
        mPremiumText = ResourceManager.getString(R.string.premium_tag);

        Drawable loadingImage = Placeholder.loadingThumbnailImage();
        Drawable emptyImage = Placeholder.emptyThumbnailImage();
        // One options object is shared by every row, so ImageLoader serves logos from its memory
        // and disk caches; a missing URI and a failed load both show the empty thumbnail.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyImage)
                .showImageOnFail(emptyImage)
                .showImageOnLoading(loadingImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mCompanies.size();
    }

    @Override
    public Object getItem(int position) {
        return mCompanies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the company id, not the position.
        return mCompanies.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only on inflation; a recycled row already carries its holder in the
        // tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.cell_entity_product, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so binding must reset every view it touches, which is why each
        // visibility below is set in both cases.
        holder.bindViewHolder(mCompanies.get(position));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new StickyListHeader(mContext);
        }
        String name = mCompanies.get(position).getName();
        ((StickyListHeader) convertView).mText.setText(name.substring(0, 1).toUpperCase(Locale.getDefault()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Accented and plain forms of a letter share one header.
        String normalized = StringNormalizer.normalize(mCompanies.get(position).getName());
        // The header id is the hash of a one-character string, which equals that character's code,
        // for example "E" gives 69; equal letters give equal ids and so one header.
        return normalized.substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
    }

    /**
     * Keeps the given list by reference, as the list fragment appends its pages to it.
     */
    public void updateData(ArrayList<Company> companies) {
        // No copy is made.
        mCompanies = companies;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private final ImageView mPictureView;
        private final TextView mTitleView;
        private final ImageView mFavoriteView;
        private final TextView mPremiumTagView;
        private final TextView mRecommendationTagView;
        private final TextView mCategoryTagView;

        ViewHolder(View view) {
            mPictureView = (ImageView) view.findViewById(R.id.product_picture);
            mTitleView = (TextView) view.findViewById(R.id.product_title);
            mFavoriteView = (ImageView) view.findViewById(R.id.product_favorite);
            mPremiumTagView = (TextView) view.findViewById(R.id.product_premium_tag);
            mRecommendationTagView = (TextView) view.findViewById(R.id.product_recommendation_tag);
            mCategoryTagView = (TextView) view.findViewById(R.id.product_category_tag);

            ((GradientDrawable) mPremiumTagView.getBackground()).setColor(mListSectionColor);
            mPremiumTagView.setText(mPremiumText);
            ((GradientDrawable) mRecommendationTagView.getBackground()).setColor(mListSectionColor);
            mRecommendationTagView.setText(mRecommendationText);
        }

        void bindViewHolder(Company company) {
            // A null or empty photo URI shows the empty thumbnail set in the options.
            ImageLoader.getInstance().displayImage(company.getPhoto(), mPictureView, mImageLoaderOptions);
            mTitleView.setText(company.getName());

            // The favourite star and the recommendation tag both come from the bookmarks map,
            // keyed by bookmark type.
            mFavoriteView.setImageResource(isActive(company, Bookmark.TYPE_FAVORITE) ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
            mRecommendationTagView.setVisibility(isActive(company, Bookmark.TYPE_RECOMMENDATION) ? View.VISIBLE : View.GONE);
            mPremiumTagView.setVisibility(company.isPremium() ? View.VISIBLE : View.GONE);

            // The list query attaches a category only when it has a colour.
            if (company.getCategory() != null && company.getCategory().size() > 0
                    && !TextUtils.isEmpty(company.getCategory().get(0).getColor())) {
                // The colour string goes through Color.parseColor; the background is mutated so
                // that one row's colour does not change other views that share the same drawable
                // state.
                Category category = company.getCategory().get(0);
                mCategoryTagView.setVisibility(View.VISIBLE);
                mCategoryTagView.setText(category.getName());
                ((GradientDrawable) mCategoryTagView.getBackground().mutate()).setColor(Color.parseColor(category.getColor()));
            } else {
                // A recycled row that showed a category must lose it here.
                mCategoryTagView.setVisibility(View.GONE);
            }
        }

        private boolean isActive(Company company, String type) {
            if (company.getBookmarks() == null) {
                return false;
            }
            Bookmark bookmark = company.getBookmarks().get(type);
            // True only when the map exists, holds that type and its active value is exactly 1; 0
            // or any other value counts as inactive.
            return bookmark != null && bookmark.getActive() == 1;
        }
    }
}
