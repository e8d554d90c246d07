/*
 * Fills a list with one row per team member from a cursor, showing photo, name, job title and
 * number of captured leads. newView inflates a row and attaches a view holder as its tag; bindView
 * fetches that holder and lets it copy the current cursor row into the views. All rows share one
 * set of image loading options built in the constructor.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;

public class LeadTeamCursorAdapter extends CursorAdapter
{
    private final DisplayImageOptions mImageLoaderOptions;

    public LeadTeamCursorAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);

        Drawable loading = Placeholder.loadingPersonImage();
        Drawable empty = Placeholder.emptyPersonImage();
        // Rows with no photo URI or a failed load show the empty person image, rows still loading
        // show the loading image, and loaded images are cached in memory and on disk.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(empty)
                .showImageOnFail(empty)
                .showImageOnLoading(loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // parameters while leaving it to the list to add the row.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_entity_lead_team, parent, false);
        // The holder kept in the tag lets bindView reuse the bound views when a row is recycled,
        // so the ids are looked up once per row view.
        view.setTag(new LeadViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ((LeadViewHolder) view.getTag()).bindViewHolder(cursor);
    }

    class LeadViewHolder
    {
        @Bind(R.id.lead_team_captured_leads_count_view)
            LinearLayout mCapturedCountView;
        @Bind(R.id.lead_team_image)
            PersonCircleImageView mPicture;
        @Bind(R.id.lead_team_name)
            TextView mName;
        @Bind(R.id.lead_team_job_title)
            TextView mJobTitle;
        @Bind(R.id.lead_team_captured_leads_count)
            TextView mCapturedCount;


        public LeadViewHolder(View view)
        {
            ButterKnife.bind(this, view);

        }

        private void bindViewHolder(final Cursor cursor)
        {
            final int leadCount = cursor.getInt(cursor.getColumnIndex("lead_count"));
            final String jobTitle = cursor.getString(cursor.getColumnIndex("job_title"));

            String photoUri = cursor.getString(cursor.getColumnIndex("photo"));
            ImageLoader.getInstance().displayImage(photoUri, mPicture, mImageLoaderOptions);

            mName.setText(cursor.getString(cursor.getColumnIndex("name")));

            // TextUtils.isEmpty covers both null and empty, so either one hides the job title
            // line.
            if (!TextUtils.isEmpty(jobTitle))
            {
                mJobTitle.setVisibility(View.VISIBLE);
                mJobTitle.setText(jobTitle);
            }
            else
                mJobTitle.setVisibility(View.GONE);

            //check if user has registered, change to pending status if yes
            String status = cursor.getString(cursor.getColumnIndex("type"));

            // The type column must not be null here, since equals is called on it. For a
            // registered member the mail replaces the name set above and the pending text replaces
            // the job title, even if that line was just hidden.
            if (status.equals("registered"))
            {
                mName.setText(cursor.getString(cursor.getColumnIndex("mail")));

                mJobTitle.setVisibility(View.VISIBLE);
                mJobTitle.setText(R.string.lead_member_status_pending);
            }

            // The count line is hidden for zero or fewer leads, and the singular string is used
            // only for exactly one.
            if (leadCount > 0)
            {
                mCapturedCountView.setVisibility(View.VISIBLE);
                String leadCountString = ResourceManager.getString((leadCount == 1) ? R.string.lead_count_singular : R.string.lead_count_plural);
                leadCountString = String.format(leadCountString, leadCount);
                mCapturedCount.setText(leadCountString);
            }
            else
                mCapturedCountView.setVisibility(View.GONE);
        }
    }
}
