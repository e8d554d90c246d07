/*
 * Hosts the sign-in screen for an event: a header image or a title banner above a tab pager that
 * holds a login tab and, when allowed, a registration tab. onCreate picks the event slug,
 * onCreateView inflates and binds the layout, and onViewCreated adds a layout listener, sets up
 * the header and builds the tabs. The listener hides the banner while the soft keyboard is open,
 * and onDestroyView removes it. Behaviour depends on whether the app runs as a container: there
 * the image is always hidden and a coloured title takes its place.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

public class FormAuthFragment extends ContentFragment {

    @Bind(R.id.form_auth_frame_layout)
    protected FrameLayout mFrameLayout;

    @Bind(R.id.header)
    protected ImageView mHeader;

    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;

    @Bind(R.id.pages)
    protected ViewPager mViewPager;

    @Bind(R.id.form_auth_title)
    protected TextView mFormAuthTitle;

    /**
     * Kept so that onDestroyView removes exactly the listener added in configureHideHeader.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mHideHeaderListener;

    /**
     * Argument key for the event slug; when it is absent, the current event slug is used.
     */
    protected static final String EVENT_SLUG = "event_slug";
    protected String mEventSlug;

    /**
     * The banner height is the screen width times 440 divided by 960.
     */
    private static final int BANNER_IMAGE_SIZE_WIDTH = 440;
    private static final int BANNER_IMAGE_SIZE_HEIGHT = 960;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)){
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");

        View view = inflater.inflate(R.layout.fragment_form_auth, container, false);
        ButterKnife.bind(this, view);

        return view;
    }


    /**
     * In a container app, every menu item is hidden when the form belongs to the app's own event;
     * for other events the menu is left unchanged.
     */
    @Override public void onPrepareOptionsMenu (Menu menu) {
        if (AppgradeApplication.isAppContainer()) {
            if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    item.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is added first; configureHeader then sets the starting visibility, which
        // the listener overrides on each later layout pass.
        configureHideHeader();
        configureHeader();
        configureTabs();
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops it from touching views of a destroyed layout; the null
        // checks cover a view that was never created or bound.
        if (mHideHeaderListener != null && mFrameLayout != null) {
            mFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mHideHeaderListener);
            mHideHeaderListener = null;
        }
        super.onDestroyView();
    }

    // Hides the header while the soft keyboard takes up the screen
    private void configureHideHeader(){
        final ViewTreeObserver observer = mFrameLayout.getViewTreeObserver();
        mHideHeaderListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                Window window = getBaseActivity().getWindow();
                View decorView = window.getDecorView();

                decorView.getWindowVisibleDisplayFrame(r);
                // Root height minus the height of the visible window frame; a large gap means the
                // keyboard covers part of the window.
                float heightDiff = mFrameLayout.getRootView().getHeight() - (r.bottom - r.top);

                float px = 200;
                Resources resources = getBaseActivity().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();

                // Converts 200 dp to pixels for the threshold, which is 400 px at density 2. With
                // a 1920 px root and 1100 px visible, the 820 px gap is larger, so the keyboard
                // counts as open.
                float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        px, metrics);

                // Container mode always hides the image and shows or hides the title; otherwise
                // the title is always hidden and the image is shown or hidden.
                if (AppgradeApplication.isAppContainer()) {
                    mHeader.setVisibility(View.GONE);
                    if (heightDiff > dp) {
                        mFormAuthTitle.setVisibility(View.GONE);

                    } else {
                        mFormAuthTitle.setVisibility(View.VISIBLE);

                    }

                }else{
                    mFormAuthTitle.setVisibility(View.GONE);
                    if (heightDiff > dp) {
                        mHeader.setVisibility(View.GONE);

                    } else {
                        mHeader.setVisibility(View.VISIBLE);

                    }

                }
            }
        };
        observer.addOnGlobalLayoutListener(mHideHeaderListener);
    }

    private void configureHeader(){
        String imageUrl = ResourceManager.getString(R.string.event_login_image);

        if (AppgradeApplication.isAppContainer()) {
            mHeader.setVisibility(View.GONE);
            // The colour comes from the current event slug, not from mEventSlug.
            mFormAuthTitle.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color,
                    AppgradeApplication.getCurrentEventSlug()));
            mFormAuthTitle.setVisibility(View.VISIBLE);
            mFormAuthTitle.setText(ResourceManager.getString(R.string.container_form_auth_title));
            setBannerViewSizeProportion(mFormAuthTitle);

        } else if (!TextUtils.isEmpty(imageUrl)) {
                // The placeholder fills the header while loading, on failure and for an empty URL;
                // loaded images are cached in memory and on disk.
                DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.menu_cover_placeholder)
                        .showImageOnLoading(R.drawable.menu_cover_placeholder)
                        .showImageForEmptyUri(R.drawable.menu_cover_placeholder)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                ImageLoader.getInstance().displayImage(imageUrl, mHeader, displayImageOptions);
                setBannerViewSizeProportion(mHeader);

        } else {
            mHeader.setVisibility(View.GONE);
        }
    }

    protected void configureTabs() {
        ArrayList<Tab> tabs = new ArrayList<>();

        // The registration tab appears only when the event has no external registration site and
        // does not disable registration; when present it comes before login.
        if (TextUtils.isEmpty(ResourceManager.getString(R.string.login_registration_site,mEventSlug))
                && !ResourceManager.getFlag("login_register_disable", mEventSlug)) {
            tabs.add(new Tab(
                    ResourceManager.getString(R.string.register_title, mEventSlug),
                    retrieveRegisterFragment(),
                    ""));
        }
        tabs.add(new Tab(
                ResourceManager.getString(R.string.login_title,mEventSlug),
                retrieveLoginFragment(),
                ""));

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setTabs(tabs);
        mViewPager.setAdapter(adapter);

        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setupWithViewPager(mViewPager);

        // With a single tab the tab strip is hidden and only the pager shows.
        if(tabs.size() <= 1){
            mTabLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Protected factories let a subclass supply its own login or registration fragment subtypes.
     */
    protected FormLoginFragment retrieveLoginFragment() {
        return new FormLoginFragment();
    }

    protected FormRegisterUserFragment retrieveRegisterFragment() {
        return new FormRegisterUserFragment();
    }

    /**
     * Sets the view's height from the display width, so a width of 1080 px gives about 495 px. The
     * view needs existing layout params, and the fragment must be attached for getContext.
     */
    private void setBannerViewSizeProportion(View view) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        float widthSize = (float) BANNER_IMAGE_SIZE_WIDTH / (float) BANNER_IMAGE_SIZE_HEIGHT;
        int height = (int) (width * widthSize);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.requestLayout();
    }

}
