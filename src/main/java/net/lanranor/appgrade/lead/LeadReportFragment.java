/*
 * Shows a report of leads grouped by a rating from 0 to 5. onCreate reads the rows once from the
 * database and tallies them into a count per rating. onCreateView binds the layout and then builds
 * three views from those counts: a pie chart of the share per rating, an icon for the average
 * rating and a text line per rating. The three create methods share the tally map and the running
 * total, and the pie chart method must run first because it sets the total the average depends on.
 */
package net.lanranor.appgrade.lead;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class LeadReportFragment extends DetailFragment
{

    @Bind(R.id.lead_report_average_chart)
        PieChart mAveragePieChart;
    @Bind(R.id.lead_report_quality_title)
        TextView mQualityTitle;
    @Bind(R.id.lead_report_rating_5)
        TextView mLeadCountByRating5;
    @Bind(R.id.lead_report_rating_4)
        TextView mLeadCountByRating4;
    @Bind(R.id.lead_report_rating_3)
        TextView mLeadCountByRating3;
    @Bind(R.id.lead_report_rating_2)
        TextView mLeadCountByRating2;
    @Bind(R.id.lead_report_rating_1)
        TextView mLeadCountByRating1;
    @Bind(R.id.lead_report_rating_0)
        TextView mLeadCountByRating0;
    @Bind(R.id.lead_report_average_text)
        TextView mRatingAverageText;
    private Cursor mLeadCountByRatingCursor;
    /**
     * Sum of all six counts, set by createLeadQualityChart and used as the divisor for the
     * average.
     */
    private int mCountAllRating = 0;
    /**
     * Count of leads per rating, keyed 0 to 5; onCreate fills it and the create methods only read
     * it.
     */
    private HashMap<Integer, Integer> mRatingValueHash = new HashMap<>();

    /**
     * Stores the given total under the argument key totalLeads; the report builds its counts from
     * the database in onCreate.
     */
    public static LeadReportFragment newInstance(int totalLeads)
    {
        LeadReportFragment fragment = new LeadReportFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("totalLeads", totalLeads);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mLeadCountByRatingCursor = AppgradeDatabase.getInstance().retrieveLeadsCountByQuality();

        // Seeding every rating with zero lets the loop below add to an existing entry, and lets
        // ratings with no leads still show a zero slice and a count text.
        mRatingValueHash.put(5, 0);
        mRatingValueHash.put(4, 0);
        mRatingValueHash.put(3, 0);
        mRatingValueHash.put(2, 0);
        mRatingValueHash.put(1, 0);
        mRatingValueHash.put(0, 0);

        // Each row adds one to the bucket of its value column, so two rows with value 4 give a
        // count of 2 for rating 4. A value outside 0 to 5 has no entry, and unboxing the null
        // result of get throws.
        while (mLeadCountByRatingCursor.moveToNext())
        {
            int rating = mLeadCountByRatingCursor.getInt(mLeadCountByRatingCursor.getColumnIndex("value"));
            mRatingValueHash.put(rating, mRatingValueHash.get(rating) + 1);
        }
        // Only the tallied counts are kept, so the cursor is closed here.
        mLeadCountByRatingCursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_lead_report, null);

        // Views must be bound before the create calls below, which write to them.
        ButterKnife.bind(this, view);

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_report_title));

        // Order matters: createLeadQualityChart sets mCountAllRating, which
        // createLeadRatingAverageChart divides by; reversed, a first creation would always take
        // the zero branch.
        createLeadQualityChart();
        createLeadRatingAverageChart();
        createLeadQualityByRating();

        return view;
    }

    public void createLeadQualityChart()
    {
        mQualityTitle.setText(ResourceManager.getString(R.string.lead_rating));

        mCountAllRating = (mRatingValueHash.get(5) + mRatingValueHash.get(4) + mRatingValueHash.get(3)
                + mRatingValueHash.get(2) + mRatingValueHash.get(1) + mRatingValueHash.get(0));

        mAveragePieChart.addPieSlice(new PieModel("5", mRatingValueHash.get(5), ResourceManager.getColor(R.color.rating5)));
        mAveragePieChart.addPieSlice(new PieModel("4", mRatingValueHash.get(4), ResourceManager.getColor(R.color.rating4)));
        mAveragePieChart.addPieSlice(new PieModel("3", mRatingValueHash.get(3), ResourceManager.getColor(R.color.rating3)));
        mAveragePieChart.addPieSlice(new PieModel("2", mRatingValueHash.get(2), ResourceManager.getColor(R.color.rating2)));
        mAveragePieChart.addPieSlice(new PieModel("1", mRatingValueHash.get(1), ResourceManager.getColor(R.color.rating1)));
        // Rating 0 takes its colour from a different resource than ratings 1 to 5.
        mAveragePieChart.addPieSlice(new PieModel("0", mRatingValueHash.get(0), ResourceManager.getColor(R.color.past_event_waiting)));

        mAveragePieChart.setUsePieRotation(false);
        mAveragePieChart.setDrawValueInPie(false);
        mAveragePieChart.setInnerPadding(80.0f);
        mAveragePieChart.startAnimation();
    }

    /**
     * Rating 0 leads count in the divisor but add nothing to the sum, so they pull the average
     * down. The division is on ints and truncates: counts of 2 at rating 5, 1 at rating 4 and 1 at
     * rating 0 give (10 + 4) / 4 = 3, so the rating 3 icon is chosen.
     */
    private void createLeadRatingAverageChart()
    {
        // No rated leads yet: fall back to a zero average
        int average = mCountAllRating == 0 ? 0 : ((mRatingValueHash.get(5) * 5 + mRatingValueHash.get(4) * 4 + mRatingValueHash.get(3) * 3
                + mRatingValueHash.get(2) * 2 + mRatingValueHash.get(1)) / mCountAllRating);

        // The rating 0 icon is loaded first as a default, so a value the switch does not match
        // still leaves an icon; with ratings from 0 to 5 the truncated average always lies in that
        // range.
        Drawable averageIcon = getResources().getDrawable(R.drawable.lead_rating_0);

        switch (average)
        {
            case 0:
                averageIcon = getResources().getDrawable(R.drawable.lead_rating_0);
                break;
            case 1:
                averageIcon = getResources().getDrawable(R.drawable.lead_rating_1);
                break;
            case 2:
                averageIcon = getResources().getDrawable(R.drawable.lead_rating_2);
                break;
            case 3:
                averageIcon = getResources().getDrawable(R.drawable.lead_rating_3);
                break;
            case 4:
                averageIcon = getResources().getDrawable(R.drawable.lead_rating_4);
                break;
            case 5:
                averageIcon = getResources().getDrawable(R.drawable.lead_rating_5);
                break;
        }

        // The icon is placed above the text, at its intrinsic size.
        mRatingAverageText.setCompoundDrawablesWithIntrinsicBounds(null, averageIcon, null, null);
        mRatingAverageText.setText(ResourceManager.getString(R.string.lead_report_average));
    }

    private void createLeadQualityByRating()
    {
        // The singular string is used for counts of 0 and 1 and the plural for 2 or more; each
        // string is then formatted with the count as its argument, so a count of 3 picks the
        // plural text with 3 filled in.
        String ratingOne5 = ResourceManager.getString((mRatingValueHash.get(5) <= 1)
                ? R.string.lead_count_singular : R.string.lead_count_plural);
        ratingOne5 = String.format(ratingOne5, mRatingValueHash.get(5));

        String ratingOne4 = ResourceManager.getString((mRatingValueHash.get(4) <= 1)
                ? R.string.lead_count_singular : R.string.lead_count_plural);
        ratingOne4 = String.format(ratingOne4, mRatingValueHash.get(4));

        String ratingOne3 = ResourceManager.getString((mRatingValueHash.get(3) <= 1)
                ? R.string.lead_count_singular : R.string.lead_count_plural);
        ratingOne3 = String.format(ratingOne3, mRatingValueHash.get(3));

        String ratingOne2 = ResourceManager.getString((mRatingValueHash.get(2) <= 1)
                ? R.string.lead_count_singular : R.string.lead_count_plural);
        ratingOne2 = String.format(ratingOne2, mRatingValueHash.get(2));

        String ratingOne1 = ResourceManager.getString((mRatingValueHash.get(1) <= 1)
                ? R.string.lead_count_singular : R.string.lead_count_plural);
        ratingOne1 = String.format(ratingOne1, mRatingValueHash.get(1));

        String ratingOne0 = ResourceManager.getString((mRatingValueHash.get(0) <= 1)
                ? R.string.lead_count_singular : R.string.lead_count_plural);
        ratingOne0 = String.format(ratingOne0, mRatingValueHash.get(0));

        mLeadCountByRating5.setText(ratingOne5);
        mLeadCountByRating4.setText(ratingOne4);
        mLeadCountByRating3.setText(ratingOne3);
        mLeadCountByRating2.setText(ratingOne2);
        mLeadCountByRating1.setText(ratingOne1);
        mLeadCountByRating0.setText(ratingOne0);
    }
}
