/*
 * Shows an interactive floorplan drawn by a FloorplanCreator inside a rendering view, with a route
 * bar for choosing an origin and a destination and a bottom bar for clear, filter and search.
 * newInstance stores an optional list of places in the arguments, and configure hands them to the
 * creator once and then removes them. Taps on a stand come back through floorplanListener, whose
 * dialog fills standFrom or standTo. FloorplanSearchActivity results arrive in onActivityResult
 * and reach the same fields or the creator's search. A path is requested only once both endpoints
 * are set.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Place;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;
import net.lanranor.views.ColoredImageView;

public class FloorplanFragment extends AndroidFragmentApplication {

    /**
     * Argument key for the ArrayList of places given to newInstance; configure reads it and then
     * overwrites it with null.
     */
    private final static String STAND_ID = "standId";

    /**
     * Static, so every instance shares one creator and each configure replaces it. The stand
     * dialog, the buttons and search results all act on whichever creator was made last.
     */
    private static FloorplanCreator mFloorplan;
    /**
     * Holds two entries, maximum zoom first and minimum second, filled by setSizeZoom before the
     * creator is built.
     */
    private float[] size_zoom;

    /**
     * Kept across onCreateView calls so the layout is inflated, bound and configured only once per
     * fragment instance.
     */
    private View mView;
    /**
     * The stand dialog last shown. It is assigned on the main thread when the posted show runs,
     * and the dialog's origin, destination and company clicks dismiss it.
     */
    private AlertDialog alertDialog;

    private AppgradeDatabase mDatabase;

    @Bind(R.id.floorplan_route)
    public LinearLayout floorplanRoute;
    @Bind(R.id.floorplan_navigation)
    public LinearLayout floorplanNavigation;
    @Bind(R.id.from)
    public EditText editFrom;
    @Bind(R.id.to)
    public EditText editTo;
    @Bind(R.id.make_route)
    public ImageButton makeRoute;
    @Bind(R.id.clear_button)
    public BottomImageButton clearButton;
    @Bind(R.id.search_button)
    public BottomImageButton searchButton;
    @Bind(R.id.route_button)
    public BottomImageButton routeButton;
    @Bind(R.id.filter_button)
    public BottomImageButton filterButton;

    private String mScreenName = "Floorplan";
    /**
     * Both filter choices start on. The filter dialog flips them at once but passes them to the
     * creator only when its positive button is pressed.
     */
    private boolean mShowFavorite = true;
    private boolean mShowVisited = true;

    /**
     * Route endpoints, chosen from a stand dialog or from a search result; both must be non-null
     * before showPath asks the creator for a route.
     */
    private Stand standFrom = null;
    private Stand standTo = null;

    /**
     * Callback through which the creator reports a tapped stand.
     */
    interface FloorplanListener {
        void onStandClick(Stand stand);
    }

    private FloorplanListener floorplanListener = new FloorplanListener() {
        // Builds a dialog for the tapped stand with origin and destination buttons and one
        // clickable card for every company the database links to its standId. When the type is not
        // "stand", it also adds a plain text card showing exhibitorName.
        @Override
        public void onStandClick(final Stand stand) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_floorplan_stand, null);

            ((TextView) dialogView.findViewById(R.id.stand_route)).setText(ResourceManager.getString(R.string.floorplan_stand_direction));
            ((TextView) dialogView.findViewById(R.id.stand_detail)).setText(ResourceManager.getString(R.string.floorplan_stand_detail));

            Button origin = (Button)dialogView.findViewById(R.id.from);
            Button destination = (Button)dialogView.findViewById(R.id.to);

            origin.setText(ResourceManager.getString(R.string.floorplan_origin));
            origin.setTextColor(AppgradeApplication.listSectionColor);

            destination.setText(ResourceManager.getString(R.string.floorplan_destination));
            destination.setTextColor(AppgradeApplication.listSectionColor);

            BitmapUtils.tintCompoundColoredDrawables(origin, AppgradeApplication.listSectionColor);
            BitmapUtils.tintCompoundColoredDrawables(destination, AppgradeApplication.listSectionColor);

            origin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking the origin stores the stand and tries to draw a path, so if a
                    // destination is already set the route appears right away.
                    setStandFrom(stand);
                    alertDialog.dismiss();
                }
            });

            destination.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStandTo(stand);
                    alertDialog.dismiss();
                }
            });

            LinearLayout stack = (LinearLayout) dialogView.findViewById(R.id.stack);
            Cursor data = AppgradeDatabase.getInstance().retrieveCompanyByStandId(stand.standId);

            while(data.moveToNext()) {
                // Read per row and captured as final, so each card opens its own company rather
                // than the last row's.
                final long companyId = data.getLong(data.getColumnIndex("_id"));
                View view = inflater.inflate(R.layout.card_cell_detail_full, null);
                ((TextView) view.findViewById(R.id.textViewTitle)).setText(data.getString(data.getColumnIndex("name")));
                view.findViewById(R.id.textViewContent).setVisibility(View.GONE);

                ColoredImageView imageAction = (ColoredImageView)view.findViewById(R.id.imageViewAction);
                imageAction.setImageResource(ResourceManager.getDetailIcon("exhibitor"));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationManager.INSTANCE.open((BaseActivity)getActivity(), "company", companyId);
                        alertDialog.dismiss();
                    }
                });

                stack.addView(view);
            }

            // Places that are not ordinary stands get an extra title-only card with no click
            // handler.
            if(!stand.type.equals("stand")) {
                View view = inflater.inflate(R.layout.card_cell_detail_text, null);

                ((TextView) view.findViewById(R.id.textViewTitle)).setText(stand.exhibitorName);
                view.findViewById(R.id.textViewContent).setVisibility(View.GONE);

                stack.addView(view);
            }

            builder.setView(dialogView);
            builder.setPositiveButton(ResourceManager.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The click may arrive from the rendering thread, so show the dialog on the UI thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // alertDialog stays null until this runs, and it is replaced each time a stand
                    // is tapped.
                    alertDialog = builder.show();
                }
            });
        }
    };

    /**
     * The list travels as a Serializable argument and is read once, by configure.
     */
    public static FloorplanFragment newInstance(ArrayList<Place> ids) {
        FloorplanFragment f = new FloorplanFragment();

        Bundle args = new Bundle();
        args.putSerializable(STAND_ID, ids);
        f.setArguments(args);

        return f;
    }

    /**
     * Both values are parsed from string resources with Float.parseFloat, so a non-numeric
     * resource throws NumberFormatException. For example, "4" and "0.5" give [4.0, 0.5].
     */
    private void setSizeZoom() {
        Float max = Float.parseFloat(ResourceManager.getString(R.string.floorplan_max_zoom));
        Float min = Float.parseFloat(ResourceManager.getString(R.string.floorplan_min_zoom));
        size_zoom = new float[]{max, min};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = AppgradeDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls return the same view with its
        // listeners and rendering view already attached.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_floorplan, container, false);
            // Fields must be bound before configure, which uses every one of them.
            ButterKnife.bind(this, mView);
            configure();
        }
        return mView;
    }

    private void configure() {
        setHasOptionsMenu(true);
        // Runs before the creator is made because size_zoom is passed to its constructor.
        setSizeZoom();

        floorplanRoute.setBackgroundColor(AppgradeApplication.mainColor);
        floorplanNavigation.setBackgroundColor(AppgradeApplication.mainColor);

        BitmapUtils.tintCompoundColoredDrawables(editFrom, getResources().getColor(android.R.color.black));
        BitmapUtils.tintCompoundColoredDrawables(editTo, getResources().getColor(android.R.color.black));

        editFrom.setHint(ResourceManager.getString(R.string.floorplan_origin_choose));
        editTo.setHint(ResourceManager.getString(R.string.floorplan_destination_choose));

        ArrayList<Place> ids = getArguments() != null ? (ArrayList<Place>) getArguments().getSerializable(STAND_ID) : null;
        // With a place list the creator starts from those places; otherwise it is built without
        // one.
        if (ids != null) mFloorplan = new FloorplanCreator(getActivity(), ids, size_zoom, floorplanListener);
        else mFloorplan = new FloorplanCreator(getActivity(), size_zoom, floorplanListener);
        // Clearing the argument means the places are used only once, so a fragment recreated from
        // the same arguments starts with no preselected places.
        if (getArguments() != null) getArguments().putSerializable(STAND_ID, null);
        if (mFloorplan != null) mFloorplan.setProgressDialog();

        // Besides the listeners, this attaches the rendering view, so mFloorplan must already be
        // set.
        setButtonsListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).configureActionBar(ResourceManager.getTitle(Floorplan.retrieveFloorplanType()));
        Analytics.trackPage(mScreenName, "floorplan", Floorplan.retrieveFloorplanType());
    }

    @Override
    public void onStart() {
        ((BaseActivity) getActivity()).setBannerBehavior(View.GONE);
        super.onStart();
    }

    /**
     * Attaches the rendering view for mFloorplan to the gdxView frame, then sets up the bars.
     * Without stands the navigation bar is hidden. The floorplan_route_disable flag hides the
     * route button and leaves the origin, destination and make-route widgets without handlers.
     * Filter and search work only when some exhibitor has a stand; otherwise the navigation bar is
     * hidden too.
     */
    private void setButtonsListeners() {
        View view = initializeForView(mFloorplan, new AndroidApplicationConfiguration());

        FrameLayout layout = (FrameLayout) mView.findViewById(R.id.gdxView);
        layout.addView(view);

        if(!Floorplan.hasStands()) {
            floorplanNavigation.setVisibility(View.GONE);
        } else {
            if(ResourceManager.getFlag("floorplan_route_disable")) {
                routeButton.setVisibility(View.GONE);
            } else {
                routeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteView();
                    }
                });

                editFrom.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN opens the search, so one touch launches it once.
                        // Returning true for every event keeps the field from taking focus or
                        // showing a keyboard. The request code tells onActivityResult which
                        // endpoint to fill.
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            startActivityForResult(new Intent(getActivity(), FloorplanSearchActivity.class), FloorplanSearchActivity.FROM_REQUEST_CODE);
                        return true;
                    }
                });

                editTo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            startActivityForResult(new Intent(getActivity(), FloorplanSearchActivity.class), FloorplanSearchActivity.TO_REQUEST_CODE);
                        return true;
                    }
                });

                makeRoute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPath();
                    }
                });
            }

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches off showFavoritedStands and showVisitedStands and redraws.
                    // mShowFavorite and mShowVisited keep their values, so the next filter dialog
                    // still shows the earlier choices.
                    mFloorplan.setProgressDialog();
                    mFloorplan.showFavoritedStands(false);
                    mFloorplan.showVisitedStands(false);
                    mFloorplan.redraw();
                }
            });

            if(mDatabase.hasExhibitorsWithStands()) {
                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFilterDialog();
                    }
                });

                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(getActivity(), FloorplanSearchActivity.class), FloorplanSearchActivity.SEARCH_REQUEST_CODE);
                    }
                });
            }
            else {
                floorplanNavigation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the filter dialog. The two image buttons flip mShowFavorite and mShowVisited and swap
     * their on or off icon at once. Closing the dialog without the positive button leaves the
     * fields flipped but the floorplan unchanged.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_floorplan_filter, null);
        builder.setView(view);
        builder.setTitle(ResourceManager.getString(R.string.floorplan_filter_title));
        builder.setPositiveButton(ResourceManager.getString(R.string.floorplan_filter_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mFloorplan.showFavoritedStands(mShowFavorite);
                mFloorplan.showVisitedStands(mShowVisited);
            }
        });

        ((TextView) view.findViewById(R.id.floorplan_favorite_text)).setText(ResourceManager.getString(R.string.floorplan_filter_favorite));
        final ImageButton favorite = ((ImageButton) view.findViewById(R.id.floorplan_favorite_button));
        favorite.setImageDrawable(getResources().getDrawable(mShowFavorite ? R.drawable.btn_floorplan_favorite : R.drawable.btn_floorplan_favorite_off));
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowFavorite = !mShowFavorite;
                favorite.setImageDrawable(getResources().getDrawable(mShowFavorite ? R.drawable.btn_floorplan_favorite : R.drawable.btn_floorplan_favorite_off));
            }
        });

        ((TextView) view.findViewById(R.id.floorplan_visited_text)).setText(ResourceManager.getString(R.string.floorplan_filter_visited));
        final ImageButton visited = ((ImageButton) view.findViewById(R.id.floorplan_visited_button));
        visited.setImageDrawable(getResources().getDrawable(mShowVisited ? R.drawable.btn_floorplan_visited : R.drawable.btn_floorplan_visited_off));
        visited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowVisited = !mShowVisited;
                visited.setImageDrawable(getResources().getDrawable(mShowVisited ? R.drawable.btn_floorplan_visited : R.drawable.btn_floorplan_visited_off));
            }
        });

        builder.show();
    }

    private void showRouteView() {
        // Any state other than GONE, including INVISIBLE, is treated as shown and is hidden on the
        // next click.
        if(floorplanRoute.getVisibility() == View.GONE) floorplanRoute.setVisibility(View.VISIBLE);
        else floorplanRoute.setVisibility(View.GONE);
    }

    /**
     * Fills the origin field with the exhibitor name and tries to draw the path; setStandTo does
     * the same for the destination.
     */
    private void setStandFrom(Stand stand) {
        standFrom = stand;
        editFrom.setText(stand.getExhibitorName());
        showPath();
    }

    private void setStandTo(Stand stand) {
        standTo = stand;
        editTo.setText(stand.getExhibitorName());
        showPath();
    }

    private void showPath() {
        // Nothing happens until both endpoints exist. Both are resent on each call, so changing
        // either one redraws the route.
        if(standFrom != null && standTo != null) {
            mFloorplan.setStandFrom(standFrom);
            mFloorplan.setStandTo(standTo);
            mFloorplan.showPath();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            Cursor places = null;
            ArrayList<Place> ids = new ArrayList<>();

            if(data.hasExtra(FloorplanSearchActivity.COMPANY_ID)) {
                long companyId = data.getExtras().getLong(FloorplanSearchActivity.COMPANY_ID);
                places = mDatabase.retrievePlaceByCompanyId(companyId);
            } else if(data.hasExtra(FloorplanSearchActivity.PLACE_TYPE) && data.hasExtra(FloorplanSearchActivity.PLACE_INFO)) {
                String placeType = data.getExtras().getString(FloorplanSearchActivity.PLACE_TYPE);
                String placeInfo = data.getExtras().getString(FloorplanSearchActivity.PLACE_INFO);
                places = mDatabase.retrievePlaceByTypeAndInfo(placeType, placeInfo);
            }

            if(places != null) {
                while(places.moveToNext()) {
                    Place place = new Place();
                    place.setId(places.getLong(places.getColumnIndex("_id")));
                    ids.add(place);
                }
            }

            if(requestCode == FloorplanSearchActivity.SEARCH_REQUEST_CODE) {
                if(FloorplanCreator.doneLoading) mFloorplan.startWithStandToSearch(ids);
            } else {
                Place id = ids.get(0);
                Stand stand = mFloorplan.getStand(id.getId());

                if(requestCode == FloorplanSearchActivity.FROM_REQUEST_CODE) setStandFrom(stand);
                else if(requestCode == FloorplanSearchActivity.TO_REQUEST_CODE) setStandTo(stand);
            }
        }
    }
}
