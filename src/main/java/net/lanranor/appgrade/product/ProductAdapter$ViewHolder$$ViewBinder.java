/*
 * Connects the six row views of a product list cell to the ViewHolder fields and releases them
 * again. bind looks up each view by id in the given source and casts it to the field's type,
 * passing a field description used in the library's error messages; unbind clears the same six
 * fields.
 */
package net.lanranor.appgrade.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

// Generated code from Butter Knife. Do not modify!
public class ProductAdapter$ViewHolder$$ViewBinder<T extends ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for each lookup before the cast result is stored in the target field.
    View view;
    // A required lookup fails rather than leaving the field null when the id is absent from the
    // row layout.
    view = finder.findRequiredView(source, R.id.product_picture, "field 'mPictureView'");
    target.mPictureView = (ImageView) finder.castView(view, R.id.product_picture, "field 'mPictureView'");
    view = finder.findRequiredView(source, R.id.product_title, "field 'mTitleView'");
    target.mTitleView = (TextView) finder.castView(view, R.id.product_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.product_favorite, "field 'mFavoriteView'");
    target.mFavoriteView = (ImageView) finder.castView(view, R.id.product_favorite, "field 'mFavoriteView'");
    view = finder.findRequiredView(source, R.id.product_premium_tag, "field 'mPremiumTagView'");
    target.mPremiumTagView = (TextView) finder.castView(view, R.id.product_premium_tag, "field 'mPremiumTagView'");
    view = finder.findRequiredView(source, R.id.product_recommendation_tag, "field 'mRecommendationTagView'");
    target.mRecommendationTagView = (TextView) finder.castView(view, R.id.product_recommendation_tag, "field 'mRecommendationTagView'");
    view = finder.findRequiredView(source, R.id.product_category_tag, "field 'mCategoryTagView'");
    target.mCategoryTagView = (TextView) finder.castView(view, R.id.product_category_tag, "field 'mCategoryTagView'");
  }

  /**
   * Clearing every field drops the holder's references to the row views.
   */
  @Override public void unbind(T target) {
    target.mPictureView = null;
    target.mTitleView = null;
    target.mFavoriteView = null;
    target.mPremiumTagView = null;
    target.mRecommendationTagView = null;
    target.mCategoryTagView = null;
  }
}
