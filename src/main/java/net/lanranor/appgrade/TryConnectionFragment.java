/*
 * Shows a no-connection screen with a retry button. Once the device is reachable again, it removes
 * itself from the back stack. The factory used decides what happens next: a fragment built with a
 * name and mode then asks NavigationManager to open that destination, while a fragment built with
 * a URL only pops back.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

/**
 * Basic fragment that have the Title, a Button and a TextView
 */
public class TryConnectionFragment extends ContentFragment {

	/**
	 * Argument keys that both factories write and that onCreateView and openFragment read back.
	 */
	public static String TITLE = "title";
	public static String MODE = "mode";
	public static String NAME = "name";
	public static String URL = "url";

	public static TryConnectionFragment newInstance(String title, String name,
			String mode) {
		TryConnectionFragment tryConnectionFragment = new TryConnectionFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MODE, mode);
		args.putString(NAME, name);
		tryConnectionFragment.setArguments(args);

		return tryConnectionFragment;
	}

	/**
	 * Stores no name or mode, so openFragment takes the pop-only branch for fragments made here.
	 */
	public static Fragment newInstance(String title, String url) {
		TryConnectionFragment tryConnectionFragment = new TryConnectionFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(URL, url);
		tryConnectionFragment.setArguments(args);

		return tryConnectionFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String title = this.getArguments().getString(TITLE);
		this.getBaseActivity().configureActionBar(title);
		this.getBaseActivity().setBannerBehavior(View.GONE);

		View v = inflater.inflate(R.layout.fragment_no_connection, null, false);

		TextView titleView = (TextView) v.findViewById(R.id.no_connection_title);
		titleView.setText(ResourceManager.getString(R.string.no_connection_alt));

		TextView msgView = (TextView) v.findViewById(R.id.no_connection_message);
		msgView.setText(ResourceManager.getString(R.string.no_connection_message));

		Button button = (Button) v.findViewById(R.id.button_try_connection);
		button.setText(ResourceManager.getString(R.string.button_retry));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while still offline does nothing, so the screen stays in place and the
				// user can retry.
				if (Reachability.isConnected()) {
					openFragment();
				}
			}
		});

		return v;

	}

	public void openFragment() {

		// A missing URL argument marks a fragment built by the name-and-mode factory.
		if (this.getArguments().getString(URL) == null) {
			BaseActivity activity = (BaseActivity) getActivity();
			// The pop is immediate, so this screen is off the stack before the new destination is
			// opened on top.
			activity.getSupportFragmentManager().popBackStackImmediate();
			NavigationManager.INSTANCE.open(activity, this.getArguments().getString(NAME),(this.getArguments().getString(MODE)));

		} else {
			this.getActivity().getSupportFragmentManager().popBackStackImmediate();
		}

	}

}
