/*
 * Binds the activity's annotated view fields to views found in the layout, and later clears them.
 * bind looks up each of the ten ids in the given source, casts each view to its field's declared
 * type and assigns it. unbind sets the same ten fields back to null. The description string passed
 * with each lookup names the field, so a missing or mistyped view is reported against that field.
 */
package net.lanranor.appgrade.category;

public class CategoryListActivity$$ViewBinder<T extends net.lanranor.appgrade.category.CategoryListActivity> implements butterknife.ButterKnife.ViewBinder<T> { 
 /**
  * Each lookup goes through findRequiredView, so a layout that lacks any of these ids makes bind
  * throw rather than leave the field null. castView then converts the view to the field type, and
  * a view of the wrong class also throws. The toolbar id comes from a different R class than the
  * other nine.
  */
 @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) { 
 target.mFavoriteCheckBox = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.favorite_checkbox, "field 'mFavoriteCheckBox'"), net.lanranor.R.id.favorite_checkbox, "field 'mFavoriteCheckBox'");
 target.mFavoriteLabel = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.favorite_label, "field 'mFavoriteLabel'"), net.lanranor.R.id.favorite_label, "field 'mFavoriteLabel'");
 target.mRecommendationLayout = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.recommendation_layout, "field 'mRecommendationLayout'"), net.lanranor.R.id.recommendation_layout, "field 'mRecommendationLayout'");
 target.mRecommendationCheckBox = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.recommendation_checkbox, "field 'mRecommendationCheckBox'"), net.lanranor.R.id.recommendation_checkbox, "field 'mRecommendationCheckBox'");
 target.mRecommendationLabel = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.recommendation_label, "field 'mRecommendationLabel'"), net.lanranor.R.id.recommendation_label, "field 'mRecommendationLabel'");
 target.mCategoryCardLayout = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.category_card_list, "field 'mCategoryCardLayout'"), net.lanranor.R.id.category_card_list, "field 'mCategoryCardLayout'");
 target.mFilterCardTitle = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.filter_card_title, "field 'mFilterCardTitle'"), net.lanranor.R.id.filter_card_title, "field 'mFilterCardTitle'");
 target.mToolbar = finder.castView(finder.findRequiredView(source,net.lanranor.condenast.R.id.toolbar, "field 'mToolbar'"), net.lanranor.condenast.R.id.toolbar, "field 'mToolbar'");
 target.mClearButton = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.clear_button, "field 'mClearButton'"), net.lanranor.R.id.clear_button, "field 'mClearButton'");
 target.mApplyButton = finder.castView(finder.findRequiredView(source,net.lanranor.R.id.apply_button, "field 'mApplyButton'"), net.lanranor.R.id.apply_button, "field 'mApplyButton'");
 }
 
 /**
  * Clears exactly the fields that bind assigned, so the target keeps no references to the views
  * afterwards. Any use of these fields after unbind sees null.
  */
 @Override public void unbind(final T target) { 
 target.mFavoriteCheckBox = null;
 target.mFavoriteLabel = null;
 target.mRecommendationLayout = null;
 target.mRecommendationCheckBox = null;
 target.mRecommendationLabel = null;
 target.mCategoryCardLayout = null;
 target.mFilterCardTitle = null;
 target.mToolbar = null;
 target.mClearButton = null;
 target.mApplyButton = null;
 }
 }
