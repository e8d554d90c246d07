/*
 * Shows a fixed message screen for an unknown entity with the banner visible. Its button opens a
 * view intent on a store URL made from a string resource followed by this app's package name.
 */
package net.lanranor.appgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;
import net.lanranor.views.ColoredTextView;

public class UnknownEntityFragment extends ContentFragment {

	@Bind(R.id.textViewTitle) ColoredTextView mTitle;
	@Bind(R.id.textViewDescription) TextView mDescription;
	@Bind(R.id.button_credential_redirect) Button mButtonRedirect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_unknown, null, false);
		// Binding must come before the fields below are used, because it is what fills them from
		// the inflated view.
		ButterKnife.bind(this, v);

		getBaseActivity().setBannerBehavior(View.VISIBLE);

		mTitle.setText(ResourceManager.getString(R.string.unknown_title));
		mDescription.setText(ResourceManager.getString(R.string.unknown_description));

		mButtonRedirect.setText(R.string.unknown_button);
		mButtonRedirect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The resource string supplies the URL prefix and the package name is appended, so
				// the link points at this app's own listing.
				Uri data = Uri.parse(ResourceManager.getString(R.string.unknown_url_play_store)	+ AppgradeApplication.getContext().getPackageName());
				intent.setData(data);
				getActivity().startActivity(intent);
			}
		});

		return v;	}

}
