/*
 * Binds Person rows for a list with sticky headers, one header per first letter of the name.
 * getView recycles row views through a ButterKnife-bound ViewHolder that fills in the photo, name,
 * company, favorite icon, recommendation tag and category chips. The image options, icons and tag
 * text are built once in the constructor and shared by all rows. updateData swaps the backing list
 * and redraws.
 */
package net.lanranor.appgrade.person;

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
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.FlowLayout;
import net.lanranor.views.PersonCircleImageView;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonAdapter extends BaseAdapter implements StickyListHeadersAdapter {

  private Context mContext;
  private final LayoutInflater mLayoutInflater;
  private List<Person> mPersons;

  /**
   * emptyImage covers a missing URI and a failed load, and loadingImage shows while a photo is
   * being loaded.
   */
  private final DisplayImageOptions mImageLoaderOptions;
  private final int mListSectionColor;
  private final String mRecommendationText;

  public PersonAdapter(Context context, List<Person> persons) {
    mContext = context;
    mPersons = persons;
    mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    Drawable loadingImage = Placeholder.loadingPersonImage();
    Drawable emptyImage = Placeholder.emptyPersonImage();
    // The colour is copied once, so later changes to the application field leave this adapter
    // unchanged.
    mListSectionColor = AppgradeApplication.listSectionColor;
    mImageLoaderOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageForEmptyUri(emptyImage)
        .showImageOnLoading(loadingImage)
        .showImageOnFail(emptyImage)
        .build();
    mFavoriteOnImg = R.drawable.ic_favorite_on;
    mFavoriteOffImg = R.drawable.ic_favorite_off;
    mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
  }

  private final int mFavoriteOnImg;
  private final int mFavoriteOffImg;

  @Override
  public int getCount() {
    return mPersons.size();
  }

  @Override
  public Object getItem(int position) {
    return mPersons.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are the persons' own ids rather than their positions.
    return mPersons.get(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Person person = mPersons.get(position);
    ViewHolder holder;

    // A recycled view reuses the holder stored in its tag; only a new view is inflated and bound.
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(R.layout.cell_entity_person, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    ((GradientDrawable) holder.mRecommendationTagView.getBackground()).setColor(mListSectionColor);
    // Bound after this default text, so a "match" contact tag text set in bindViewHolder stays.
    holder.mRecommendationTagView.setText(mRecommendationText);
    holder.bindViewHolder(person);

    return convertView;
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = new StickyListHeader(mContext);
    }

    // Each name must have at least one character, because substring(0, 1) reads it.
    Person person = mPersons.get(position);
    String text = person.getName();
    ((StickyListHeader)convertView).mText.setText(text.substring(0, 1).toUpperCase(Locale.getDefault()));

    return convertView;
  }

  /**
   * The id is the hash of the uppercased first character of the normalized name; neighbouring rows
   * with equal ids share one header, so the list has to be ordered by that letter.
   */
  @Override
  public long getHeaderId(int position) {
    String text = StringNormalizer.normalize(mPersons.get(position).getName());
    return text.substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
  }

  /**
   * The adapter then reads the given list directly, without making a copy.
   */
  public void updateData(ArrayList<Person> persons) {
    mPersons = persons;
    notifyDataSetChanged();
  }

  class ViewHolder {

    @Bind(R.id.person_name)
    TextView mNameView;

    @Bind(R.id.person_subtitle)
    TextView mSubtitleView;

    @Bind(R.id.person_picture)
    PersonCircleImageView mPhotoView;

    @Bind(R.id.person_favorite)
    ImageView mFavoriteView;

    @Bind(R.id.person_recommendation_tag)
    TextView mRecommendationTagView;

    @Bind(R.id.categories_layout)
    FlowLayout mCategoriesLayout;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }

    public void bindViewHolder(Person person) {
      // Uses the shared options, so rows with a null or failed photo show the empty placeholder.
      ImageLoader.getInstance().displayImage(person.getPhoto(), mPhotoView, mImageLoaderOptions);
      mNameView.setText(person.getName());

      String subtitle = person.getCompanyName();
      if (TextUtils.isEmpty(subtitle)) {
        mSubtitleView.setVisibility(View.GONE);
      } else {
        mSubtitleView.setVisibility(View.VISIBLE);
        mSubtitleView.setText(subtitle);
      }

      // The icon is on only when a "favorite" bookmark exists with active equal to 1; a null
      // bookmark map leaves it off.
      int favoriteImg = mFavoriteOffImg;
      if (person.getBookmarks() != null) {
        Bookmark bookmark = person.getBookmarks().get("favorite");
        if (bookmark != null && bookmark.getActive() == 1) favoriteImg = mFavoriteOnImg;
        else favoriteImg = mFavoriteOffImg;
      }
      mFavoriteView.setImageResource(favoriteImg);
      
      int recommendationtagVisibility = getRecommendationtagVisibility(person);
      mRecommendationTagView.setVisibility(recommendationtagVisibility);
      // Resetting the text here keeps a recycled row from showing the previous person's contact
      // label.
      mRecommendationTagView.setText(mRecommendationText);

      // An active "match" bookmark replaces the label with the contact text, so it takes
      // precedence over "recommendation".
      if(person.getBookmarks() != null) {
        Bookmark bookmark = person.getBookmarks().get("match");
        if (bookmark != null && bookmark.getActive() == 1) {
          mRecommendationTagView.setText(ResourceManager.getString(R.string.contact_tag));
        }
      }

      // Recycled rows still hold the previous person's chips, so they are removed first.
      mCategoriesLayout.removeAllViews();
      if(person.getCategory().size()>0){
        mCategoriesLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = mLayoutInflater;

        for (Category category : person.getCategory()) {
          TextView tag = (TextView) inflater.inflate(R.layout.text_view_tag, null, false);
          tag.setVisibility(View.VISIBLE);
          tag.setText(category.getName());
          int color = mContext.getResources().getColor(R.color.default_category_color);
          if (!TextUtils.isEmpty(category.getColor())) {
            // A category colour has to be a format that Color.parseColor accepts, such as
            // "#FF8800"; otherwise it throws IllegalArgumentException.
            color = Color.parseColor(category.getColor());
          }
          ((GradientDrawable) tag.getBackground().mutate()).setColor(color);
          mCategoriesLayout.addView(tag);
        }
      } else {
        mCategoriesLayout.setVisibility(View.GONE);
      }
    }

    /**
     * Returns VISIBLE when the "recommendation" or "match" bookmark is active, and GONE otherwise,
     * including when there is no bookmark map.
     */
    private int getRecommendationtagVisibility(Person person) {
      if(person.getBookmarks() != null) {
        Bookmark bookmarkRecommendation = person.getBookmarks().get("recommendation");
        Bookmark bookmarkMatch = person.getBookmarks().get("match");
        if ((bookmarkRecommendation != null && bookmarkRecommendation.getActive() == 1) || ( bookmarkMatch != null && bookmarkMatch.getActive() == 1)) {
          return View.VISIBLE;
        } else {
          return View.GONE;
        }
      } else {
        return View.GONE;
      }
    }
  }


}
