/*
 * Connects a LeadReportFragment to the views of its inflated layout. bind looks up each of nine
 * required views by resource id in the given source, casts it to the type of the matching field
 * and stores it on the target. unbind sets the same nine fields back to null. The fields must be
 * set before the fragment's chart and text methods run, since those methods write to them
 * directly.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

import org.eazegraph.lib.charts.PieChart;

public class LeadReportFragment$$ViewBinder<T extends LeadReportFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from source,
    // and castView does likewise if the view is not of the cast type, so a layout missing any of
    // these ids stops binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.lead_report_average_chart, "field 'mAveragePieChart'");
    target.mAveragePieChart = (PieChart) finder.castView(view, R.id.lead_report_average_chart, "field 'mAveragePieChart'");
    view = finder.findRequiredView(source, R.id.lead_report_quality_title, "field 'mQualityTitle'");
    target.mQualityTitle = (TextView) finder.castView(view, R.id.lead_report_quality_title, "field 'mQualityTitle'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_5, "field 'mLeadCountByRating5'");
    target.mLeadCountByRating5 = (TextView) finder.castView(view, R.id.lead_report_rating_5, "field 'mLeadCountByRating5'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_4, "field 'mLeadCountByRating4'");
    target.mLeadCountByRating4 = (TextView) finder.castView(view, R.id.lead_report_rating_4, "field 'mLeadCountByRating4'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_3, "field 'mLeadCountByRating3'");
    target.mLeadCountByRating3 = (TextView) finder.castView(view, R.id.lead_report_rating_3, "field 'mLeadCountByRating3'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_2, "field 'mLeadCountByRating2'");
    target.mLeadCountByRating2 = (TextView) finder.castView(view, R.id.lead_report_rating_2, "field 'mLeadCountByRating2'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_1, "field 'mLeadCountByRating1'");
    target.mLeadCountByRating1 = (TextView) finder.castView(view, R.id.lead_report_rating_1, "field 'mLeadCountByRating1'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_0, "field 'mLeadCountByRating0'");
    target.mLeadCountByRating0 = (TextView) finder.castView(view, R.id.lead_report_rating_0, "field 'mLeadCountByRating0'");
    view = finder.findRequiredView(source, R.id.lead_report_average_text, "field 'mRatingAverageText'");
    target.mRatingAverageText = (TextView) finder.castView(view, R.id.lead_report_average_text, "field 'mRatingAverageText'");
  }

  @Override public void unbind(T target) {
    // Drops the target's references to the views; after this the fields stay null until bind runs
    // again.
    target.mAveragePieChart = null;
    target.mQualityTitle = null;
    target.mLeadCountByRating5 = null;
    target.mLeadCountByRating4 = null;
    target.mLeadCountByRating3 = null;
    target.mLeadCountByRating2 = null;
    target.mLeadCountByRating1 = null;
    target.mLeadCountByRating0 = null;
    target.mRatingAverageText = null;
  }
}
