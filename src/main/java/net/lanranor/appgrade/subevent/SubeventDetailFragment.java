/*
 * Shows one subevent's detail screen and a button that opens the subevent itself. newInstance
 * stores the id and event slug, and onCreate loads the Subevent from them and builds the analytics
 * screen name. onCreateView inflates the layout and then fills the header, banner image, about
 * card and access button. Most helpers look views up inside mLinearLayoutInformation, so they work
 * only after onCreateView has set that field.
 */
package net.lanranor.appgrade.subevent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.model.Subevent;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ImageViewUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class SubeventDetailFragment extends DetailFragment {
    /**
     * Header background color, copied from the application's main color in onCreate.
     */
    private int mMainColor;
    private long mLastClickTime = 0;
    private Subevent mSubevent;
    /**
     * Elapsed-realtime millis of the last accepted access-button click. Zero lets the first click
     * through.
     */
    private long mLastSubeventClickTime = 0;

    /**
     * Both arguments are required: onCreate reads them back under the same keys to load the
     * subevent.
     */
    public static SubeventDetailFragment newInstance(long id, String eventSlug) {
        SubeventDetailFragment f = new SubeventDetailFragment();

        Bundle args = new Bundle();
        args.putLong("objectId", id);
        args.putString("eventSlug", eventSlug);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every other method reads mSubevent, so this load must happen before onCreateView.
        mSubevent = Subevent.retrieveData(getArguments().getLong("objectId"),
                getArguments().getString("eventSlug"));

        // Capitalises only the first letter of the type, so "subevent" becomes "Subevent" and the
        // screen name reads "Subevent Detail - <name>".
        mModuleType = Character.toUpperCase(mSubevent.getType().charAt(0)) + mSubevent.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mSubevent.getName();

        mMainColor = AppgradeApplication.mainColor;

        // Exposes the subevent through the parent's mEntity field.
        mEntity = mSubevent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        View V = mInflater.inflate(R.layout.fragment_entity_subevent_detail, container, false);
        V.findViewById(R.id.header_background).setBackgroundColor(mMainColor);

        // Must be set before the helper calls below, which add views to it or search it.
        mLinearLayoutInformation = (LinearLayout) V.findViewById(R.id.linearLayoutInformation);

        // An empty title keeps the action bar blank, because the header shows the name.
        getBaseActivity().configureActionBar("");

        setHasOptionsMenu(true);

        // Order matters: the image is configured before its size proportion is applied, and the
        // button is added after the about card, so it appears below it.
        configHeader(V);
        configImage();
        addAboutCard();
        addOpenEventButton();
        setBannerImageSizeProportion();

        return V;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Turns on the up arrow as soon as the fragment attaches.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void setBannerImageSizeProportion() {
        // Resizes the banner through ImageViewUtils, which gets the view and a context.
        ImageViewUtils.INSTANCE.applyProportion(getSubeventImageView(), getContext());
    }

    private void addAboutCard() {
        // The About card is added only when the info is non-empty, so there is never an empty
        // card.
        if (!TextUtils.isEmpty(mSubevent.getInfo())) {
            LinearLayout card = addCard(ResourceManager.getString(R.string.section_about));
            addText(card, "", mSubevent.getInfo());
        }
    }

    private void addOpenEventButton() {
        // With a null parent, the layout params in the inflated cell are not taken from a root.
        LinearLayout button = (LinearLayout) mInflater.inflate(R.layout.cell_button, null);
        mLinearLayoutInformation.addView(button);

        Button buttonDetail = (Button) button.findViewById(R.id.button_detail);
        buttonDetail.setText(ResourceManager.getString(R.string.subevent_access));
        buttonDetail.setAllCaps(false);
        buttonDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignore repeated clicks within one second
                if (SystemClock.elapsedRealtime() - mLastSubeventClickTime < 1000) {
                    return;
                }
                // SystemClock.elapsedRealtime is monotonic, so changes to the wall clock do not
                // affect this gap.
                mLastSubeventClickTime = SystemClock.elapsedRealtime();

                // The click is logged before access starts, so the event is recorded even if
                // access then fails.
                Analytics.sendClickEvent("Subevent", mSubevent.getSlug(), mSubevent.getEntity(), mSubevent.getId());
                SubeventManager.Companion
                        .init(mSubevent, getBaseActivity())
                        .access();
            }
        });
    }

    private void configHeader(View v) {
        TextView TVtitulo = (TextView) v.findViewById(R.id.textViewTitle);
        TVtitulo.setText(mSubevent.getName());

        // Times are in seconds. A start of zero or less leaves the date line untouched.
        if (mSubevent.getStartTime() > 0) {
            TextView TVsubtitle2 = (TextView) v.findViewById(R.id.textViewSubtitle2);
            TVsubtitle2.setVisibility(View.VISIBLE);
            String pattern = ResourceManager.getString(R.string.date_format);
            // Seconds become milliseconds: a start of 1,700,000 s is formatted as 1,700,000,000 ms
            // in the subevent's own timezone.
            String startTimeStr = DateFormatter.format(mSubevent.getStartTime() * 1000, pattern, mSubevent.getTimezone());
            String endTimeStr = DateFormatter.format(mSubevent.getEndTime() * 1000, pattern, mSubevent.getTimezone());
            // When isSameDay returns true the line shows "start - end", otherwise only the start.
            if (isSameDay(mSubevent.getStartTime(), mSubevent.getEndTime())) {
                TVsubtitle2.setText(startTimeStr + " - " + endTimeStr);
            } else {
                TVsubtitle2.setText(startTimeStr);
            }
        }

        if (!TextUtils.isEmpty(mSubevent.getAddress())) {
            TextView TVsubtitle3 = (TextView) v.findViewById(R.id.textViewSubtitle3);
            TVsubtitle3.setVisibility(View.VISIBLE);
            TVsubtitle3.setText(mSubevent.getAddress());
        }

        ImageView IVlogo = (ImageView) v.findViewById(R.id.imageViewLogo);
        // The logo and the first subtitle are always hidden on this screen.
        IVlogo.setVisibility(View.GONE);

        TextView TVsubtitle = (TextView) v.findViewById(R.id.textViewSubtitle);
        TVsubtitle.setVisibility(View.GONE);
    }

    private void configImage() {
        ImageView IVevent = getSubeventImageView();
        // Final so the click listener below can capture it. Only the first image is used.
        final List<String> images = mSubevent.getAttachment().getImage();
        if (!images.isEmpty()) {
            // Empty URIs and failures both show the empty placeholder. Caching in memory and on
            // disk avoids reloading on return.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(images.get(0), IVevent, options);

            IVevent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same first image full screen.
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(images.get(0)));
                }
            });
        } else {
            // With no image the banner is hidden, not left as a placeholder.
            IVevent.setVisibility(View.GONE);
        }

    }

    private ImageView getSubeventImageView() {
        // Searches inside mLinearLayoutInformation, so it returns a view only after onCreateView.
        return (ImageView) mLinearLayoutInformation.findViewById(R.id.imageViewTop);
    }

    private boolean isSameDay(long startTime, long endTime) {
        Calendar startCal = Calendar.getInstance();
        // Both times are in seconds. This sets Calendar.HOUR, minute, second and millisecond to
        // zero.
        startCal.setTimeInMillis(startTime * 1000);
        startCal.set(Calendar.HOUR, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTime * 1000);
        endCal.set(Calendar.HOUR, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);

        // Returns true only when the truncated times differ by more than 86,400,000 ms. For
        // example, two days apart gives 172,800,000, so the result is true.
        return (endCal.getTimeInMillis() - startCal.getTimeInMillis()) > 1000 * 60 * 60 * 24; // One day in ms

    }

    @Override
    protected String getPageName() {
        // Built in onCreate, so it is null if called earlier.
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mSubevent;
    }
}
