/*
 * Shows a screen saying an access code matched no event, with the code filled into a search box so
 * it can be tried again. The code arrives in the arguments under ACCESS_CODE, is read in onCreate
 * and put into the input in onCreateView after ButterKnife binds the views. Submitting, by the
 * arrow button or the keyboard's done action with text present, goes through accessEvent.
 * accessEvent looks up a sub-event by that code and opens it when the result has an event slug,
 * and shows a toast otherwise. The cancel button pops the back stack, and the tip text opens the
 * sub-event list.
 */
package net.lanranor.appgrade.container;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class ContainerCodeNotFoundFragment extends ContentFragment {

    @Bind(R.id.container_search_layout)
    LinearLayout mContainerSearchLayout;
    @Bind(R.id.container_search_input)
    EditText mContainerSearchInput;
    @Bind(R.id.container_search_cancel_button)
    TextView mContainerSearchCancelButton;
    @Bind(R.id.container_search_passcode_not_found)
    TextView mContainerSearchPasscodeNotFound;

    @Bind(R.id.container_search_passcode_description)
    TextView mContainerSearchPasscodeDescription;
    @Bind(R.id.container_search_tip_description)
    TextView mContainerSearchTipDescription;

    @OnClick(R.id.container_search_arrow)
    protected void searchArrowButton() {

        // Empty input is ignored; any other text is sent exactly as typed.
        if (!TextUtils.isEmpty(mContainerSearchInput.getText().toString())) {
            accessEvent(mContainerSearchInput.getText().toString());
        }
    }

    @OnClick(R.id.container_search_cancel_button)
    protected void backToContainerHome() {
        // Pops the top back-stack entry, returning to the screen shown before this one.
        getBaseActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.container_search_tip_description)
    protected void openEventList() {
        NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", "superevent");
    }

    public static final String ACCESS_CODE = "access_code";


    private String mEventAccessCode;

    public static ContainerCodeNotFoundFragment newInstance(String accessCode) {
        Bundle arguments = new Bundle();
        arguments.putString(ACCESS_CODE, accessCode);
        ContainerCodeNotFoundFragment containerCodeNotFoundFragment = new ContainerCodeNotFoundFragment();
        containerCodeNotFoundFragment.setArguments(arguments);
        return containerCodeNotFoundFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance.
        mEventAccessCode = getArguments().getString(ACCESS_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_code_not_found = inflater.inflate(R.layout.fragment_container_code_not_found, null);
        // Fills every @Bind field from the inflated layout, which must happen before any of them
        // is used below.
        ButterKnife.bind(this, container_code_not_found);

        mContainerSearchLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mContainerSearchInput.setHint(ResourceManager.getString(R.string.container_header_hint));
        mContainerSearchCancelButton.setText(ResourceManager.getString(R.string.cancel));
        // Prefills the code that was not found, so the user can edit it and retry.
        mContainerSearchInput.setText(mEventAccessCode);
        mContainerSearchPasscodeNotFound.setText(ResourceManager
                .getString(R.string.container_search_passcode_not_found));
        mContainerSearchPasscodeDescription.setText(ResourceManager
                .getString(R.string.container_search_passcode_description));

        // Android N and later need the flags argument to fromHtml, and older versions use the
        // one-argument form. Both build the same text: the head, the link words inside a font
        // colour tag, then the tail, joined by spaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContainerSearchTipDescription.setText(Html.fromHtml(
                    ResourceManager.getString(R.string.container_search_tip_description_head) + " " +
                            "<font color=\"#35A2DE\">" + ResourceManager
                            .getString(R.string.container_search_tip_link_description) + "</font>" +
                            " " + ResourceManager.getString(R.string.container_search_tip_description_tail),
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            mContainerSearchTipDescription.setText(Html.fromHtml(
                    ResourceManager.getString(R.string.container_search_tip_description_head)
                            + " " +
                            "<font color=\"#35A2DE\">" + ResourceManager
                            .getString(R.string.container_search_tip_link_description) + "</font>" +
                            " " + ResourceManager.getString(R.string.container_search_tip_description_tail)
            ));
        }


        mContainerSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action with non-empty text starts a lookup; that case returns
                // false and every other action returns true.
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(mContainerSearchInput
                        .getText().toString())) {
                    accessEvent(mContainerSearchInput.getText().toString());
                    return false;
                } else {
                    return true;
                }

            }
        });
        return container_code_not_found;
    }

    private void accessEvent(String accessCode) {
        // The keyboard is hidden before the lookup runs.
        KeyboardResources.hideKeyboard(getBaseActivity());
        Subevent subevent = Subevent.retrieveDataByCustomURL(accessCode);
        // The up button is enabled whether or not the code matches.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A non-empty event slug counts as a match. It becomes the current event slug first, and
        // then the sub-event is opened by id and slug.
        if (!TextUtils.isEmpty(subevent.getEventSlug())) {
            AppgradeApplication.setCurrentEventSlug(subevent.getEventSlug());
            NavigationManager.INSTANCE.open(getBaseActivity(),
                    "subevent", subevent.getId(), subevent.getEventSlug());
        } else {
            // No match shows the same not-found text as the heading and leaves the screen in
            // place.
            Toast.makeText(getContext(), ResourceManager.getString(R.string
                            .container_search_passcode_not_found),
                    0).show();
        }
    }
}
