/*
 * Builds the detail screen of one product. newInstance stores the product id and event slug,
 * onCreate loads the product from them and sets the analytics names, and onCreateView, which needs
 * that product, inflates the layout and fills the header, the image pager and a sequence of cards
 * inside mLinearLayoutInformation. The options menu shows the favourite state from the product's
 * bookmarks and routes favourite and share actions; share builds a plain-text intent and reports
 * an analytics event.
 */
package net.lanranor.appgrade.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Entity;
import net.lanranor.model.Product;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Fragment for product screen
 *
 */
@SuppressLint("InflateParams")
public class ProductDetailFragment extends DetailFragment {

  // Fields
  private Product mProduct;

  /**
   * Returns a new instance of this fragment for the given product id
   */
  public static ProductDetailFragment newInstance (long id, String eventSlug) {
    ProductDetailFragment fragment = new ProductDetailFragment();
    Bundle args = new Bundle();
    args.putLong("objectId", id);
    args.putString("eventSlug", eventSlug);
    fragment.setArguments(args);
    return fragment;
  }
 
 
  /*
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override 
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before onCreateView, so every later method can rely on mProduct being set.
    mProduct = Product.retrieveData(getArguments().getLong("objectId"), getArguments().getString("eventSlug"));
    // Produces "Product" by uppercasing the first letter; the screen name then reads "Product
    // Detail - " followed by the product name.
    mModuleType = Character.toUpperCase("product".charAt(0)) + "product".substring(1);
    mScreenName = mModuleType + " Detail - " + mProduct.getName();
    mEntity = mProduct;
  }
 
 
  /*
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mInflater = inflater;
    View view = mInflater.inflate(R.layout.fragment_entity_product_detail, null);

    view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
    
    mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

    // The title string is looked up by a key built from the product type, for example type
    // "product" gives "product_detail".
    getBaseActivity().configureActionBar(ResourceManager.getString(mProduct.getType() + "_detail"));
    
    // Needed for onCreateOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);

    // Cards are appended in this order, so the visitation card's removal step can rely on it being
    // the last child when it checks.
    configHeader(view);

    configImages(view);
    
    addAboutCard(mProduct.getInfo());

    addVisitationCard();
    
    addHyperlinksCard();

    addReviewCard(mProduct);

    return view;
  }
  
  
  private void addHyperlinksCard () {
    addHyperlinksCard(mProduct.getHyperlinks());
  }
  

  /**
   * @param view
   */
  private void configHeader (View view) {
   
    // Set title text
    final TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
    textViewTitle.setText(mProduct.getName());
    
    // Show the first category as subtitle, or hide it
    final TextView textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
    
    // With no categories the subtitle is hidden instead of left empty.
    if ((mProduct.getCategory() != null) && !(mProduct.getCategory().isEmpty())) {
      textViewSubtitle.setText(mProduct.getCategory().get(0).getName());
    }
    else {
      textViewSubtitle.setVisibility(View.GONE);
    }
  }
  
  private void configImages(View view) {
    
    Cursor cursor = Product.retrieveProductImages(mProduct.getId(), mProduct.getEventSlug());
    ViewPager mViewPager = (ViewPager) view.findViewById(R.id.pager);
    CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

    // With no images both the pager and its dots are hidden; otherwise the adapter builds
    // thumbnail pages.
    if (cursor.getCount()>0){
      ImagePagerAdapter mAdapter = new ImagePagerAdapter(getChildFragmentManager(), cursor, mProduct.getId(), true);
      mViewPager.setAdapter(mAdapter);
      mIndicator.setViewPager(mViewPager);
    }
    else
    {
      mViewPager.setVisibility(View.GONE);
      mIndicator.setVisibility(View.GONE);
    }
    // Safe to close in both branches because the adapter copied every source into its own list in
    // its constructor.
    cursor.close();
    
  }


  private void addVisitationCard () {

    final LinearLayout layout = addCard(ResourceManager.getString(R.string.section_product_visitation));
    addCompanyView(layout, mProduct.getCompany().getName(), mProduct.getCompany().getId(), mProduct.getCompany().getPhoto());
    // The return value tells whether a floor plan row was added, used with the company name to
    // decide if the card has any content.
    final boolean floorplanViewCreated = addFloorplanView(layout, ResourceManager.getString(R.string.detail_title_stand), mProduct.getPlaceName(), mProduct.getPlace());
    
    // Remove the card just added when it has no content
    if (TextUtils.isEmpty(mProduct.getCompany().getName()) && !floorplanViewCreated) {
      mLinearLayoutInformation.removeViewAt(mLinearLayoutInformation.getChildCount() - 1);
    }
  }


  /*
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
    case R.id.menu_favorite:
      saveFavorite(item, mProduct);
      break;
    case R.id.menu_share:
      showShareDialog();
      break;
    }
    // Favourite and share are handled here and the item is still passed to the parent class.
    return super.onOptionsItemSelected(item);
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_product_detail, menu);
    // Sets both the checked state and the star icon from the product's favourite bookmark.
    final boolean isFavorite = getBooleanFavorite(mProduct.getBookmarks().get("favorite"));
    menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
    menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
  }

  private void showShareDialog() {
    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ResourceManager.getString(mProduct.getType() + "_detail") +  " - " + ResourceManager.getString(R.string.app_name));

    String productName = mProduct.getName();
    String companyName = mProduct.getCompany().getName();
    // Null names are dropped; for example product "Chair" and company "Maker" give "Chair -
    // Maker", and a null company gives just "Chair".
    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, (productName == null ? "" : productName) + (companyName == null ? "" : (" - " + companyName)));
    String suffix = (mProduct.getCompany().getName() == null ? "" : (" - " + mProduct.getCompany().getName()));
    // The analytics suffix is the same " - company" part used in the shared text.
    Analytics.sendShareEvent(mModuleType, suffix, mProduct.getEntity(), mProduct.getId());
    // A chooser lets the user pick the app that receives the text.
    startActivity(Intent.createChooser(sendIntent, ResourceManager.getString(R.string.menu_share)));
  }

  /* (non-Javadoc)
   * @see net.lanranor.util.DetailFragment#getPageName()
   */
  @Override
  protected String getPageName() {
    return mScreenName;
  }

  /* (non-Javadoc)
   * @see net.lanranor.util.DetailFragment#getEntity()
   */
  @Override
  protected Entity getEntity() {
    return mProduct;
  }
}
