/*
 * Shows the container home screen: a list of superevents from the local database, with a header
 * for entering an event code and a footer with an about link. onCreateView lets the list base
 * class build the view, attaches this fragment's header and footer to mListView, binds them and
 * fills their texts. A code typed in the header, or read by the barcode reader, is looked up as a
 * subevent and opens that event. Tapping a list row opens either the event's menu or its detail
 * screen. Focus on the code field switches the header into a search mode that cancelSearchEvent
 * switches back.
 */
package net.lanranor.appgrade.container;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.subevent.SubeventCursorAdapter;
import net.lanranor.appgrade.subevent.SubeventListFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class ContainerHomeFragment extends SubeventListFragment {

    /**
     * Request code passed to startActivityForResult in searchEventByQRCode. onActivityResult
     * ignores results carrying any other code.
     */
    public static final int BARCODE_REQUEST_CODE = 105;
    /**
     * Intent extra set to true when the barcode reader is launched from this screen.
     */
    public static final String IS_CONTAINER = "isContainer";
    public static final String CONTAINER_HOST = "container-host.example";

    @Bind(R.id.container_home_header)
    CardView mContainerHomeHeader;
    @Bind(R.id.container_header_passcode)
    TextView mContainerHeaderEventPasscode;
    @Bind(R.id.container_header_description)
    TextView mContainerHeaderDescription;
    @Bind(R.id.container_register_link)
    TextView mContainerRegisterLink;
    @Bind(R.id.container_register_link_description)
    TextView mContainerRegisterLinkDescription;
    @Bind(R.id.upcoming_events_layout)
    View mUpcomingEventsLayout;
    @Bind(R.id.container_footer_title)
    TextView mContainerFooterTitle;
    @Bind(R.id.container_cancel_button)
    TextView mContainerCancelButton;
    @Bind(R.id.container_footer_link)
    ColoredTextView mContainerFooterLink;
    @Bind(R.id.container_lock_icon)
    ColoredImageView mContainerLockIcon;
    @Bind(R.id.home_container_qrcode)
    ImageView mContainerQrcode;
    @Bind(R.id.home_container_search)
    ImageView mContainerSearch;
    @Bind(R.id.container_search_arrow)
    ImageView mSearchArrowButton;

    /**
     * Header and footer rows of mListView, inflated from their own layouts in onCreateView.
     */
    private View mHeaderView;
    private View mFooterView;

    @OnClick(R.id.container_linear_layout)
    protected void setTextViewFocus(){
        mContainerHeaderEventPasscode.requestFocus();
    }

    @OnClick(R.id.home_container_qrcode)
    protected void searchEventByQRCode(){
        Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
        intent.putExtra(IS_CONTAINER,true);
        startActivityForResult(intent, BARCODE_REQUEST_CODE);
    }

    @OnClick(R.id.home_container_search)
    protected void openEventList(){
        // Opens the superevent list screen, then shows the up arrow so the user can come back
        // here.
        NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", "superevent");
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.container_cancel_button)
    protected void cancelSearchEvent(){
        mContainerHeaderEventPasscode.clearFocus();
        mContainerCancelButton.setVisibility(View.GONE);
        mSearchArrowButton.setVisibility(View.GONE);
        mContainerQrcode.setVisibility(View.VISIBLE);
        mContainerSearch.setVisibility(View.VISIBLE);
        mContainerHeaderEventPasscode.setHintTextColor(ResourceManager.getColor(R.color.button_color));
        mContainerHeaderEventPasscode.setText("");
        mContainerLockIcon.setColorFilter(ResourceManager.getColor(R.color.button_color));
        KeyboardResources.hideKeyboard(getBaseActivity());
    }

    @OnClick(R.id.container_search_arrow)
    protected void searchArrowButton(){
        // An empty code is ignored; otherwise the typed text is looked up by accessEvent.
        if(!TextUtils.isEmpty(mContainerHeaderEventPasscode.getText().toString())){
            accessEvent(mContainerHeaderEventPasscode.getText().toString());
        }
    }

    @OnClick(R.id.container_register_link)
    protected void openLogin(){
        NavigationManager.INSTANCE.open(getBaseActivity(),"login","login");
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.container_footer_link)
    protected void openAboutApp(){
        getBaseActivity().switchContent(WebViewFragment.newInstance(ResourceManager.getString(R.string.html_lanranor),
                ResourceManager.getString(R.string.about_app_title), false, false, "file", "Info About Acme"));
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Arguments for the list base class: superevent list type, opt -1, header_footer and
     * past_events false, and the app's event slug. This class adds its own header and footer in
     * onCreateView.
     */
    public static ContainerHomeFragment newInstance() {
        ContainerHomeFragment fragment = new ContainerHomeFragment();

        Bundle args = new Bundle();
        args.putString("type", "superevent");
        args.putInt("opt", -1);
        args.putBoolean("header_footer", false);
        args.putBoolean("past_events", false);
        args.putString("event_slug", AppgradeApplication.getAppEventSlug());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // They are attached to the list before ButterKnife.bind runs, so ids inside them can be
        // found under view. findRequiredView throws for an id it cannot find.
        mHeaderView = inflater.inflate(R.layout.fragment_container_home_header, null);
        mFooterView = inflater.inflate(R.layout.fragment_container_home_footer, null);
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);

        ButterKnife.bind(this,view);

        configActionBar();

        // The register link and its description show only to users who are not logged in.
        mContainerRegisterLink.setVisibility(User.isLoggedIn()?View.GONE : View.VISIBLE);
        mContainerRegisterLinkDescription.setVisibility(User.isLoggedIn()?View.GONE : View.VISIBLE);

        mContainerHeaderEventPasscode.setHint(ResourceManager.getString(R.string.container_header_hint_title));
        mContainerHeaderEventPasscode.setHintTextColor(ResourceManager.getColor(R.color.button_color));
        mContainerHeaderDescription.setText(ResourceManager.getString(R.string.container_header_description));
        mContainerRegisterLink.setText(ResourceManager.getString(R.string.container_register_link));
        mContainerRegisterLinkDescription.setText(ResourceManager.getString(R.string.container_register_link_description));
        mContainerFooterTitle.setText(ResourceManager.getString(R.string.container_footer_title));
        mContainerFooterLink.setText(ResourceManager.getString(R.string.container_footer_link));
        mContainerRegisterLink.setTextColor(ResourceManager.getColor(R.color.link_color));
        mContainerCancelButton.setText(ResourceManager.getString(R.string.cancel));

        // Gaining focus swaps the QR and search icons for the arrow and cancel buttons and
        // recolours the hint and lock icon. Losing focus changes nothing, which leaves the reset
        // to cancelSearchEvent.
        mContainerHeaderEventPasscode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    mContainerQrcode.setVisibility(View.GONE);
                    mContainerSearch.setVisibility(View.GONE);
                    mSearchArrowButton.setVisibility(View.VISIBLE);
                    mContainerCancelButton.setVisibility(View.VISIBLE);
                    mContainerHeaderEventPasscode.setHintTextColor(ResourceManager.getColor(R.color.text));
                    mContainerLockIcon.setColorFilter(ResourceManager.getColor(R.color.hint_icon));
                }
            }
        });

        mContainerHeaderEventPasscode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's Done action with non-empty text triggers a lookup. Any other
                // action, or an empty field, returns true without one.
                if(i == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(mContainerHeaderEventPasscode.getText().toString())){
                    accessEvent(mContainerHeaderEventPasscode.getText().toString());
                    return false;
                }

                return true;
            }
        });

        return view;
    }

    @Override
    protected void configureList() {
        // Rows come from a database cursor filtered by the base class's list type, query,
        // categories, search text and event slug.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubeventByType(mListType ,configureQuery(), true, mCategoryIds, mSearch, mEventSlug);
        SubeventCursorAdapter subeventAdapter = new SubeventCursorAdapter(getActivity(), cursor, true);

        // Keep the default selector aside; the list only shows it once it has items
        Drawable selectorHack = mListView.getSelector();
        mListView.setDivider(null);

        // The list starts with a transparent selector and no fast scroll. Both, plus the row click
        // listener, are set only when the cursor has rows. With zero rows the upcoming events
        // section is hidden and rows get no click handler.
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);
        replaceAdapter(subeventAdapter);
        if(cursor.getCount()>0){
            mUpcomingEventsLayout.setVisibility(View.VISIBLE);
            mListView.setFastScrollEnabled(true);
            mListView.setSelector(selectorHack);
            mListView.setDrawSelectorOnTop(true);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Header and footer rows carry the id -1 and are not events.
                    if (l == -1) {
                        return;
                    }
                    final Subevent subevent = Subevent.retrieveData(l);
                    getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    // Events with a menu stored for their slug go through SubeventManager's access
                    // flow; others open the plain detail screen by row id.
                    if(AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())){
                        SubeventManager.Companion.init(subevent,getBaseActivity()).access();
                    }else{
                        openSubeventDetail(l);
                    }
                }
            });
        }else{
            mUpcomingEventsLayout.setVisibility(View.GONE);
        }
    }

    private void configActionBar() {
        // Home state is an empty title and no up arrow; the handlers that leave this screen turn
        // the up arrow back on.
        getBaseActivity().configureActionBar("");
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The header card takes the app's main colour, and the base class's shadow layout is
        // hidden.
        mContainerHomeHeader.setBackground(new ColorDrawable(AppgradeApplication.mainColor));
        mShadowLayout.setVisibility(View.GONE);
    }

    private void openSubeventDetail(long id) {
        KeyboardResources.hideKeyboard(getActivity());
        NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", id);
    }

    /**
     * Looks up the code as a subevent custom URL. A result with an empty event slug counts as not
     * found and shows ContainerCodeNotFoundFragment with the code. A match stores its slug as the
     * current event slug before the subevent is opened by id.
     */
    private void accessEvent(String code) {
        KeyboardResources.hideKeyboard(getBaseActivity());

        final Subevent subevent = Subevent.retrieveDataByCustomURL(code);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(!TextUtils.isEmpty(subevent.getEventSlug())){
            AppgradeApplication.setCurrentEventSlug(subevent.getEventSlug());
            NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", subevent.getId(), subevent.getEventSlug());
        }else{
            getBaseActivity().switchContent(ContainerCodeNotFoundFragment.newInstance(code));
        }
    }

    /**
     * Same lookup and navigation as accessEvent but by link, for a scanned code. When no event
     * matches, only the up arrow is turned on and the screen stays.
     */
    private void openEvent(String link) {
        final Subevent subevent = Subevent.retrieveData(link);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(!TextUtils.isEmpty(subevent.getEventSlug())){
            AppgradeApplication.setCurrentEventSlug(subevent.getEventSlug());
            NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", subevent.getId(), subevent.getEventSlug());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan for BARCODE_REQUEST_CODE is handled; a cancelled scan or another
        // request does nothing.
        if(resultCode == Activity.RESULT_OK && requestCode == BARCODE_REQUEST_CODE){
            Bundle extras = data.getExtras();
            String captured_text = extras.getString("captured_text");
             // An empty scan result falls back to opening the full superevent list.
             if(!TextUtils.isEmpty(captured_text)){
                 openEvent(captured_text);
             }else{
                 NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", "superevent");
                 getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
             }
        }
    }
    
}
