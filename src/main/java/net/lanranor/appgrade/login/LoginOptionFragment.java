/*
 * Lets the user choose between visitor and exhibitor login. The visitor choice opens
 * `FormAuthFragment` and the exhibitor choice opens `LoginExhibitorCredentialFragment`. The action
 * bar title is formatted with an event slug, taken from the `EVENT_SLUG` argument when one is
 * given and otherwise from the application's current event. The slug is resolved in `onCreate`,
 * which runs before `onCreateView` uses it in the title.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class LoginOptionFragment extends ContentFragment {

    protected static final String EVENT_SLUG = "event_slug";

    protected String mEventSlug;
    @Bind(net.lanranor.condenast.R.id.overlaid)
    LinearLayout mOverlaid;
    @Bind(R.id.login_button_visitor)
    BorderlessButton mButtonLoginVisitor;
    @Bind(R.id.login_button_exhibitor)
    BorderlessButton mButtonLoginExhibitor;
    @Bind(R.id.login_message_title)
    TextView mLoginMessageTitle;
    @Bind(R.id.login_message_description)
    TextView mLoginMessageDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both a null argument bundle and a bundle without the key fall back to the current event.
        // A bundle holding the key with a null value yields a null slug.
        if(getArguments() != null && getArguments().containsKey(LoginOptionFragment.EVENT_SLUG))
            mEventSlug = getArguments().getString(LoginOptionFragment.EVENT_SLUG);
        else mEventSlug = AppgradeApplication.getCurrentEventSlug();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle();
        View rootView = inflater.inflate(R.layout.fragment_login_option, container, false);
        ButterKnife.bind(this, rootView);
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        // Must follow `ButterKnife.bind`, because `configTextView` writes to the bound text views
        // and buttons.
        configTextView();

        return rootView;
    }

    protected void setActionBarTitle(){
        // The slug is passed as the format argument of the `login_required_title` string.
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_required_title, mEventSlug));
    }

    @OnClick(R.id.login_button_visitor)
    protected void configLoginVisitorScreen(){
        // Unlike the exhibitor path, no arguments are handed to the next fragment.
        getBaseActivity().switchContent(new FormAuthFragment());
    }

    @OnClick(R.id.login_button_exhibitor)
    protected void configLoginExpositorScreen(){
        getBaseActivity().switchContent(new LoginExhibitorCredentialFragment());
    }

    private void configTextView(){
        mLoginMessageTitle.setText(ResourceManager.getString(R.string.login_selection_title));
        mLoginMessageDescription.setText(ResourceManager.getString(R.string.login_selection_description));
        mButtonLoginVisitor.setText(ResourceManager.getString(R.string.login_selection_visitor_button));
        mButtonLoginExhibitor.setText(ResourceManager.getString(R.string.login_selection_exhibitor_button));
    }
}
