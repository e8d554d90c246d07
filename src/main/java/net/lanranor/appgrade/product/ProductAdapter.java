/*
 * Supplies rows and alphabetical sticky headers for a product list. The constructor reads resource
 * ids, strings, the section colour and one set of image options once, and each getView reuses them
 * through the inner ViewHolder, which is created per inflated row, stored as the row's tag and
 * rebound on recycling. Headers are grouped by getHeaderId and drawn by getHeaderView from the
 * same list, and updateData swaps the list and asks the list view to redraw.
 */
package net.lanranor.appgrade.product;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Product;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Concrete BaseAdapter for a products list
 *
 */
public class ProductAdapter extends BaseAdapter implements StickyListHeadersAdapter {


  // Fields
  private Context mContext;
  /**
   * Read by position in every adapter method; replaced wholesale by updateData.
   */
  private List<Product> mProducts;
  private final LayoutInflater mLayoutInflater;

  /**
   * Used to fill both the recommendation and premium tag backgrounds on every row.
   */
  private final int mListSectionColor;
  private final int mFavoriteOnImg;
  private final int mFavoriteOffImg;
  private final String mRecommendationText;
  private final String mPremiumText;
  /**
   * Built once and shared by all rows so each thumbnail shows the same loading and empty
   * placeholders and is cached in memory and on disk.
   */
  private final DisplayImageOptions mImageLoaderOptions;


  public ProductAdapter (Context context, List<Product> products) {
    mContext = context;
    mProducts = products;
    mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    mListSectionColor = AppgradeApplication.listSectionColor;
    mFavoriteOnImg = R.drawable.ic_favorite_on;
    mFavoriteOffImg = R.drawable.ic_favorite_off;
    mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
    mPremiumText = ResourceManager.getString(R.string.premium_tag);

    Drawable loadingImageDrawable = Placeholder.loadingThumbnailImage();
    Drawable emptyImageDrawable = Placeholder.emptyThumbnailImage();
    mImageLoaderOptions = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(emptyImageDrawable)
    .showImageOnFail(emptyImageDrawable)
    .showImageOnLoading(loadingImageDrawable)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();
  }


  /*
   * (non-Javadoc)
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public int getCount() {
    return mProducts.size();
  }


  /*
   * (non-Javadoc)
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public Object getItem(int position) {
    return mProducts.get(position);
  }


  /*
   * (non-Javadoc)
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public long getItemId(int position) {
    // Uses the product's own id as the row id.
    return mProducts.get(position).getId();
  }


  /*
   * (non-Javadoc)
   * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    final Product product = mProducts.get(position);
    final ViewHolder holder;

    // A null convertView means no row is available for reuse, so a row is inflated and its holder
    // bound once; otherwise the holder saved in the tag is reused and only its contents change.
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(R.layout.cell_entity_product, parent, false);
      holder = new ViewHolder(convertView);

      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder)convertView.getTag();
    }
    
    // Fills the row first, then colours and labels both tags the same way for every row.
    holder.bindViewHolder(product);
    // Cast assumes the tag background in the layout is a GradientDrawable; it is not mutated, so
    // any views sharing its state all receive the same section colour.
    GradientDrawable drawable = (GradientDrawable)holder.mRecommendationTagView.getBackground();
    drawable.setColor(this.mListSectionColor);
    holder.mRecommendationTagView.setText(this.mRecommendationText);
    
    GradientDrawable drawable2 = (GradientDrawable)holder.mPremiumTagView.getBackground();
    drawable2.setColor(this.mListSectionColor);
    holder.mPremiumTagView.setText(this.mPremiumText);
    
    return convertView;
  }


  /*
   * (non-Javadoc)
   * @see se.emilsjolander.stickylistheaders.StickyListHeadersAdapter#getHeaderView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {

    View view;
    // Recycles the header view when one is passed in, otherwise creates a new one.
    if (convertView == null) {
      view = new StickyListHeader(mContext);
    }
    else {
      view = convertView;
    }
    // Shows the first character of the raw name, uppercased in the default locale.
    final String name = mProducts.get(position).getName();
    ((StickyListHeader)view).mText.setText(name.substring(0,1).toUpperCase(Locale.getDefault()));

    return view;
  }


  /*
   * (non-Javadoc)
   * @see se.emilsjolander.stickylistheaders.StickyListHeadersAdapter#getHeaderId(int)
   */
  @Override
  public long getHeaderId(int position) {
    // Groups rows by the first character of the normalised name, uppercased; for example names
    // whose normalised forms start with "a" and "A" both give "A", whose hashCode is 65, so they
    // share one header.
    final String normalized = StringNormalizer.normalize(mProducts.get(position).getName()).substring(0,1);
    final String capitalized = normalized.substring(0,1).toUpperCase(Locale.getDefault());
    return capitalized.hashCode();
  }


  /**
   * Replaces the list reference and triggers a redraw of every visible row and header.
   */
  public void updateData (ArrayList<Product> products) {
    mProducts = products;
    notifyDataSetChanged();
  }


  /**
   * Stores a row's UI
   *
   */
  class ViewHolder {

    @Bind(R.id.product_picture) ImageView mPictureView;
    @Bind(R.id.product_title) TextView mTitleView;
    @Bind(R.id.product_favorite) ImageView mFavoriteView;
    @Bind(R.id.product_premium_tag) TextView mPremiumTagView;
    @Bind(R.id.product_recommendation_tag) TextView mRecommendationTagView;
    @Bind(R.id.product_category_tag) TextView mCategoryTagView;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }

    /**
     * Sets every part of the row from the product so a recycled row does not keep the previous
     * product's picture, title, star or tags.
     */
    public void bindViewHolder(Product p) {
      ImageLoader.getInstance().displayImage(p.getPhoto(), mPictureView, ProductAdapter.this.mImageLoaderOptions);

      mTitleView.setText(p.getName());


      // Starts from the off star and switches to on only when a favourite bookmark exists with
      // active equal to 1.
      int favoriteImg = ProductAdapter.this.mFavoriteOffImg;
      if (p.getBookmarks()!= null) {
        Bookmark bookmarkFavorite = p.getBookmarks().get("favorite");
        if (bookmarkFavorite != null && bookmarkFavorite.getActive() == 1) {
          favoriteImg = ProductAdapter.this.mFavoriteOnImg;
        }
      }
      mFavoriteView.setImageResource(favoriteImg);
      
      if (p.getBookmarks()!= null) {
        Bookmark recommendation = p.getBookmarks().get("recommendation");
        int recommendationVisibility = View.GONE;
        // Shown only for an active recommendation bookmark; otherwise the tag is hidden with GONE
        // so it takes no space.
        if (recommendation != null && recommendation.getActive() == 1) {
          recommendationVisibility = View.VISIBLE;
        }

        mRecommendationTagView.setVisibility(recommendationVisibility);
      }
      
      
      int premiumVisibility = View.GONE;
      if (p.isPremium()) {
        premiumVisibility = View.VISIBLE;
      }

      mPremiumTagView.setVisibility(premiumVisibility);
      
      // Only the first category is shown as the tag, with its name and colour.
      if (p.getCategory().size() > 0) {
        Category category = p.getCategory().get(0);
        if (!TextUtils.isEmpty(category.getColor())) {
          mCategoryTagView.setVisibility(View.VISIBLE);
          mCategoryTagView.setText(category.getName());
          // mutate gives this view its own drawable state so colouring one row's category tag does
          // not recolour the others; parseColor takes strings such as "#FF0000".
          GradientDrawable drawable = (GradientDrawable)mCategoryTagView.getBackground().mutate();
          drawable.setColor(Color.parseColor(category.getColor()));
        }
      }
      else {
        mCategoryTagView.setVisibility(View.GONE);
      }
    }

  }
}
