/*
 * Shows the mail screen as a tab container. When attached it builds a single "all" tab that holds
 * one MailListFragment, and once the activity exists it shows a "new message" action button to
 * logged-in users unless a resource flag turns participant messages off. The button opens
 * EntityListActivity so recipients can be chosen. An OK result carrying participant ids then
 * replaces the content with a NewMessageFragment. While resumed, a local broadcast receiver waits
 * for "update_mail_broadcast", shows a toast and tells the list fragment to reload.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class MailFragment extends TabFragment {
	
	private MailListFragment mailFragment;
	private BorderlessButton mActionButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // configActionButton looks up the button through getView(), so it has to run here, after
        // the view exists, and not in onAttach.
        configActionButton();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mEntityType = "mail";
		mEntityName = "mail";
		// The list fragment is kept in a field so that the broadcast receiver reloads the same
		// instance that the tab displays.
		mailFragment = MailListFragment.newInstance();
		
		ArrayList<Tab> tabs = new ArrayList<Tab>();
		tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mailFragment, mScreenName + " List"));
		setTabs(tabs);
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_message_tab_pager, container, false);
	}

    @Override
    protected void configActionButton() {
        // Both checks must pass, or mActionButton stays null and the button keeps the visibility
        // set in the layout.
        if (User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin())) {
            if (!ResourceManager.getFlag("participant_message_disable")) {
                mActionButton = (BorderlessButton) getView().findViewById(R.id.action_button);
                mActionButton.setVisibility(View.VISIBLE);
                mActionButton.setText(ResourceManager.getString(R.string.mail_new_message));
                mActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getBaseActivity()).closeDrawers();

                        Intent intent = new Intent(getActivity(), EntityListActivity.class);
                        intent.putExtra("ENTITY_TYPE", "message");
                        // The event slug is passed only when unified login is enabled for the app
                        // event, so the picker can scope its list to that event.
                        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()))
                            intent.putExtra("EVENT_SLUG", AppgradeApplication.getAppEventSlug());
                        // onActivityResult never compares this request code; it reacts only to the
                        // result code and the PARTICIPANTS_ID extra.
                        startActivityForResult(intent, EntityListActivity.FILTER_REQUEST_CODE);
                    }
                });
            }
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result with participant ids opens a new message; any other result leaves the
		// screen unchanged.
		if ((resultCode == Activity.RESULT_OK) && (data.hasExtra("PARTICIPANTS_ID"))) {
			long[] participantsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
			String participantsName = data.getExtras().getString("PARTICIPANTS_NAME");
			NewMessageFragment newMessageFragment = NewMessageFragment.newInstance(participantsId, participantsName);
			getBaseActivity().switchContent(newMessageFragment);
		}

	}

    /**
     * update() saves the scroll position before reloading and restores it after, so the user stays
     * at the same place in the list when new mail arrives.
     */
    private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast toast = Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.mail_up_to_date), Toast.LENGTH_SHORT);
            toast.show();
            mailFragment.update();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps each registration paired and limits
        // reloads to the time the fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMailReceiver, new IntentFilter("update_mail_broadcast"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMailReceiver);
        super.onPause();
    }
}
