/*
 * Connects a LeadViewHolder to the views of one row. bind finds five required views by id in the
 * source, casts each to its field's type and stores it on the holder, failing with the quoted
 * field description when a view is missing or of another type. unbind sets the five fields back to
 * null.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class LeadTeamCursorAdapter$LeadViewHolder$$ViewBinder<T extends LeadTeamCursorAdapter.LeadViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The captured count is bound as a container view so the row can hide or show the count and
    // its text together.
    view = finder.findRequiredView(source, R.id.lead_team_captured_leads_count_view, "field 'mCapturedCountView'");
    target.mCapturedCountView = (LinearLayout) finder.castView(view, R.id.lead_team_captured_leads_count_view, "field 'mCapturedCountView'");
    view = finder.findRequiredView(source, R.id.lead_team_image, "field 'mPicture'");
    target.mPicture = (PersonCircleImageView) finder.castView(view, R.id.lead_team_image, "field 'mPicture'");
    view = finder.findRequiredView(source, R.id.lead_team_name, "field 'mName'");
    target.mName = (TextView) finder.castView(view, R.id.lead_team_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.lead_team_job_title, "field 'mJobTitle'");
    target.mJobTitle = (TextView) finder.castView(view, R.id.lead_team_job_title, "field 'mJobTitle'");
    view = finder.findRequiredView(source, R.id.lead_team_captured_leads_count, "field 'mCapturedCount'");
    target.mCapturedCount = (TextView) finder.castView(view, R.id.lead_team_captured_leads_count, "field 'mCapturedCount'");
  }

  @Override public void unbind(T target) {
    target.mCapturedCountView = null;
    target.mPicture = null;
    target.mName = null;
    target.mJobTitle = null;
    target.mCapturedCount = null;
  }
}
