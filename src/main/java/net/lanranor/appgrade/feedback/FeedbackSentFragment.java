/*
 * Confirmation screen shown after a successful send; tapping its back text view pops the fragment
 * back stack, and getPageName reports a fixed page name.
 */
package net.lanranor.appgrade.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

public class FeedbackSentFragment extends ContentFragment {
    private String mScreenName = "Feedback sent";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_sent_feedback, null);

        TextView back = (TextView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
