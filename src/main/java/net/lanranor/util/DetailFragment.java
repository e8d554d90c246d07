/*
 * Builds the cards and rows of a detail screen and wires their taps to analytics events,
 * navigation and outside apps. addCard inflates a card into mLinearLayoutInformation and returns
 * its inner content layout; the other add methods inflate rows into such a container, hide any
 * part whose input is empty, and attach a click listener. mInflater and mLinearLayoutInformation
 * must be set before any add method runs. Favourite, visited and rating state goes through
 * BookmarkManager.saveActionAsync for mEntity or the given entity. On the review card, the rating
 * bar, the comment field and the save button share ratingReview and saveReviewButton.
 */
package net.lanranor.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.Person;
import net.lanranor.model.Place;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public abstract class DetailFragment extends ContentFragment {
	protected static final String OBJECT_ID = "objectId";

	protected static final String EVENT_SLUG = "eventSlug";
	/**
	 * Star rating the review card will save. addReviewCard seeds it from a stored rating bookmark,
	 * and the rating bar listener overwrites it with the new rating truncated to an int.
	 */
	protected int ratingReview = 0;
	/**
	 * Save button of the review card. The rating bar and comment field listeners enable it, so
	 * those callbacks rely on addReviewCard having assigned it.
	 */
	protected ColoredTextView saveReviewButton;
	protected LayoutInflater mInflater;
	protected LinearLayout mLinearLayoutInformation;

	/**
	 * Passed as the first argument of every analytics event sent from the click listeners here.
	 */
	protected String mModuleType;
	protected String mScreenName;

	/**
	 * Inflates a card, appends it to mLinearLayoutInformation and returns the card's inner content
	 * layout, which is where callers add rows. A null or empty title hides the header.
	 */
	protected LinearLayout addCard(String title) {
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.card_view, null);
		TextView textViewHeader = (TextView) view.findViewById(R.id.textViewCardHeader);
		if (TextUtils.isEmpty(title)) {
			textViewHeader.setVisibility(View.GONE);
		} else {
			// Forces sentence case, so "OPENING HOURS" becomes "Opening hours"; a one-letter title
			// is just upper-cased.
			title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
			textViewHeader.setText(title);
		}

		mLinearLayoutInformation.addView(view);
		return (LinearLayout) view.findViewById(R.id.card_content);
	}

	protected LinearLayout addCard() {
		return addCard(null);
	}

	/**
	 * Inflates a row with title, content and action icon, and hides each part whose input is
	 * empty. The listener goes on the whole row, and the row is returned so callers can restyle
	 * it.
	 */
	protected View addCell(ViewGroup viewGroup, String title, String info, int icon, View.OnClickListener listener) {
		View view = mInflater.inflate(R.layout.card_cell_detail_full, null);
		view.setOnClickListener(listener);

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		// The trim check also hides titles made only of spaces, such as "  ".
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
			textViewTitle.setText(title);
		} else {
			textViewTitle.setVisibility(View.GONE);
		}

		TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
		if (TextUtils.isEmpty(info)) {
			textViewContent.setVisibility(View.GONE);
		} else {
			textViewContent.setText(info);
		}

		ColoredImageView imageViewAction = (ColoredImageView) view.findViewById(R.id.imageViewAction);
		// 0 means no icon, since 0 is never a valid resource id.
		if (icon == 0) {
			imageViewAction.setVisibility(View.GONE);
		} else {
			imageViewAction.setImageResource(icon);
		}

		viewGroup.addView(view);
		return view;
	}

	/**
	 * Builds the basic row, then adds an image and an optional status tag. module picks the image
	 * slot: "person" uses the circular photo with person placeholders, "ongoing" shows no image,
	 * and any other value uses the square thumbnail. module must not be null.
	 */
	protected View addCell(ViewGroup viewGroup, String title, String info, String imageUrl, int icon, String module, String status, int color, View.OnClickListener listener) {
		View view = addCell(viewGroup, title, info, icon, listener);

		if(module.equals("person")) {
			ImageView imagePhoto = (ImageView) view.findViewById(R.id.CircleImagePhoto);
			imagePhoto.setVisibility(View.VISIBLE);
			// The placeholders cover a missing URL, a failed load and the loading state, and the
			// loaded images are cached both in memory and on disk.
			DisplayImageOptions	options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(Placeholder.emptyPersonImage())
				.showImageOnFail(Placeholder.emptyPersonImage())
				.showImageOnLoading(Placeholder.loadingPersonImage())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
			ImageLoader.getInstance().displayImage(imageUrl, imagePhoto, options);
		} else if(!module.equals("ongoing")){
			ImageView imagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);
			imagePhoto.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(Placeholder.emptyThumbnailImage())
					.showImageOnFail(Placeholder.emptyThumbnailImage())
					.showImageOnLoading(Placeholder.loadingThumbnailImage())
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().displayImage(imageUrl, imagePhoto, options);
		}
		// The cast needs the tag's background to be a GradientDrawable, whose fill is then set to
		// color. An empty status leaves the tag hidden.
		if (!TextUtils.isEmpty(status)) {
			TextView tv = (TextView) view.findViewById(R.id.tag_status);
			tv.setVisibility(View.VISIBLE);
			((GradientDrawable)tv.getBackground()).setColor(color);
			tv.setText(status);
		}

		return view;
	}

	protected View addCell(ViewGroup viewGroup, String title, String info, String icon, View.OnClickListener listener) {
		// Turns the icon key into a drawable id through ResourceManager.getDetailIcon, then builds
		// the basic row.
		return addCell(viewGroup, title, info, ResourceManager.getDetailIcon(icon), listener);
	}

	/**
	 * Inflates a title and body row whose body is shown as HTML. An empty body leaves the content
	 * view as the layout defines it.
	 */
	protected void addText(ViewGroup viewGroup, String title, String content) {
		View view = mInflater.inflate(R.layout.card_cell_detail_text, null);

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		if (TextUtils.isEmpty(title)) {
			textViewTitle.setVisibility(View.GONE);
		} else {
			textViewTitle.setText(title);
		}

		if (!TextUtils.isEmpty(content)) {
			TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
			// HTML ignores raw line breaks, so each \r\n or \n becomes <br /> first, and "a\nb"
			// then shows on two lines.
			String formattedContent = content.replaceAll("(\r\n|\n)", "<br />");
			CharSequence formattedHtml = Html.fromHtml(formattedContent);
			textViewContent.setText(formattedHtml);
		}

		viewGroup.addView(view);
	}

	protected void addAlarmView(LinearLayout linearLayout, long starttime, long endtime, boolean alarmEnabled, View.OnClickListener listener) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
		String localStartTime = timeFormat.format(starttime);
		String localEndTime = timeFormat.format(endtime);
		// Joins the two formatted times with the attraction_hour string between them, e.g. "10:00
		// <attraction_hour> 11:00". The date of starttime becomes the row title.
		String time = localStartTime + " " + ResourceManager.getString(R.string.attraction_hour) + " " + localEndTime;
		View view = addCell(linearLayout, dateFormat.format(starttime), time, R.drawable.icon_alarm, listener);
		Calendar today = Calendar.getInstance();
		// A start time that has already passed greys the icon whatever alarmEnabled says. Only a
		// future slot with an alarm gets the alarm_on tint, and a future slot without one keeps
		// the icon's default colour.
		if (today.getTimeInMillis() > starttime) {
			ImageView imageView = (ImageView)view.findViewById(R.id.imageViewAction);
			BitmapUtils.applyColor(imageView, AppgradeApplication.disabledColor);
		} else if (alarmEnabled) { //paint as activated
			ImageView imageView = (ImageView)view.findViewById(R.id.imageViewAction);
			BitmapUtils.applyColor(imageView, ResourceManager.getColor(R.color.alarm_on));
		}
	}

	/**
	 * Adds nothing when companyName is empty. Module "product" puts the logo in the thumbnail
	 * slot, and the empty status keeps the tag hidden. A tap logs the click and opens the company
	 * screen by id.
	 */
	protected void addCompanyView(ViewGroup parent, String companyName, final long companyId, String logoUrl) {
		if (!TextUtils.isEmpty(companyName)) {
			int icon = ResourceManager.getDetailIcon("exhibitor");
			addCell(parent, ResourceManager.getString("exhibitor_detail"),
					companyName, logoUrl, icon, "product","",0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mModuleType,"Exhibitor", "company", companyId);
					NavigationManager.INSTANCE.open(getBaseActivity(), "company", companyId);
				}
			});
		}
	}

	/**
	 * Shows the floorplan name when one is given, and otherwise the named stands joined by commas.
	 * Returns false and adds nothing when that text is empty. The row opens the floorplan on tap
	 * only when the database has a floorplan menu; otherwise it is plain text.
	 */
	protected boolean addFloorplanView(LinearLayout linearLayout, String floorplanTitle, String floorplanName, final ArrayList<Place> standList) {
		String title = TextUtils.isEmpty(floorplanName) ? concatStands(standList) : floorplanName;
		boolean hasMapMenu = mDatabase.hasMenuByMode("floorplan");
		if (!TextUtils.isEmpty(title)) {
            if (hasMapMenu) {
				addCell(linearLayout, floorplanTitle, title, Floorplan.retrieveFloorplanType(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads mEntity, so mEntity must be set by the time the row is tapped.
						Analytics.sendOpenDataEvent(mModuleType, "Floorplan", mEntity.getEntity(), mEntity.getId());
						getBaseActivity().switchContent(FloorplanManager.showFloorplan(standList));
					}
				});
				} else {
				addText(linearLayout, floorplanTitle, title);
			}
			return true;
		} else
			return false;
	}

	protected void addQuestionView(LinearLayout linearLayout, String title, String content, final long id, final Entity entity) {
		addCell(linearLayout, title, content, R.drawable.icon_question, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(mModuleType, "Question", entity.getEntity(), entity.getId());
				// Opens the "question:ongoing" target with the question id rather than the
				// entity's own id.
				NavigationManager.INSTANCE.open(getBaseActivity(), "question:ongoing", id);
			}
		});
	}

	/**
	 * SystemClock.elapsedRealtime of the last favourite toggle that saveFavorite accepted.
	 */
	private long mLastFavoriteClickTime;
	/**
	 * Used by addFloorplanView to check whether a floorplan menu exists.
	 */
	private AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
	/**
	 * Joins the names of the stands that have one, using ", ". The init flag puts the separator
	 * before every name but the first, so stands named "A1", "" and "B2" give "A1, B2". An empty
	 * list, or one with no named stands, gives "".
	 */
	private String concatStands(ArrayList<Place> standList) {
		StringBuilder standName = new StringBuilder();
		boolean init = true;
		for (Place s : standList) {
			//Show only places with name
			if (!TextUtils.isEmpty(s.getName())) {
				if (init)
					init = false;
				else
					standName.append(", ");
				standName.append(s.getName());
			}
		}
		return standName.toString();
	}

	/**
	 * Returns the new card's content layout, or null when info is empty, so callers can tell that
	 * no card was added.
	 */
	protected LinearLayout addAboutCard(String info) {
		if (!TextUtils.isEmpty(info)) {
			LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_about));
			addText(linearLayout, "", info);
			return linearLayout;
		}
		return null;
	}

	protected void addAddressView(LinearLayout linearLayout, final String address) {
		if (!TextUtils.isEmpty(address)) {
			addCell(linearLayout, ResourceManager.getString(R.string.detail_title_address),
					address, R.drawable.icon_address, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mModuleType, "Address", mEntity.getEntity(), mEntity.getId());
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					// geo:0,0?q= asks a map app to search for the address text instead of pointing
					// at coordinates.
					intent.setData(Uri.parse("geo:0,0?q=" + address));
					startActivity(intent);
				}
			});
		}
	}

	protected void addPhoneView(LinearLayout linearLayout, final String phone) {
		if (!TextUtils.isEmpty(phone)) {
			addCell(linearLayout, ResourceManager.getString(R.string.detail_title_phone),
					phone, R.drawable.icon_phone, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.sendOpenDataEvent(mModuleType, "Phone", mEntity.getEntity(), mEntity.getId());
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							// A tel: URI with ACTION_VIEW opens the dialer with the number filled
							// in.
							intent.setData(Uri.parse("tel:" + phone));
							startActivity(intent);
						}
					});
		}
	}

	protected void addWebsiteView(ViewGroup viewGroup, final String website, final Entity entity) {
		if (!TextUtils.isEmpty(website)) {
			addCell(viewGroup, ResourceManager.getString(R.string.detail_title_website),
					website, R.drawable.icon_site, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.sendOpenDataEvent(mModuleType, "Site", entity.getEntity(), entity.getId());
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							Uri uri = Uri.parse(website);
							if (uri.getScheme() == null) {
								uri = Uri.parse("http://" + website);
							}
							intent.setData(uri);
							startActivity(intent);
						}
					});
		}
	}

	protected void addMailView(LinearLayout linearLayout, final String mail) {
		if (!TextUtils.isEmpty(mail)) {
			addCell(linearLayout, ResourceManager.getString(R.string.detail_title_email),
					mail, R.drawable.icon_mail, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlike the other contact rows, the email event carries an empty
							// entity type and id 0.
							Analytics.sendOpenDataEvent(mModuleType, "Email", "", 0L);
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							// The address goes in as the to query parameter of a mailto: URI.
							intent.setData(Uri.parse("mailto:?to=" + mail));
							startActivity(intent);
						}
					});
		}
	}

	protected void addSimpleTextView(LinearLayout linearLayout, String titleText, String bodyText) {
		// Adds a row only when bodyText has content, so empty fields leave no blank row.
		if (!TextUtils.isEmpty(bodyText)) {
			addText(linearLayout, titleText, bodyText);
		}
	}

	protected void addSimpleTextView(ViewGroup viewGroup, String bodyText) {
		if (!TextUtils.isEmpty(bodyText)) {
			addText(viewGroup, "", bodyText);
		}
	}

	/**
	 * Adds an editable field filled with bodyText and returns it, so the caller can read the text
	 * later.
	 */
	protected EditText addEditTextView(ViewGroup viewGroup, String hintText, String bodyText) {
		View view = mInflater.inflate(R.layout.card_cell_edit_text, null);
		final EditText editTextContent = (EditText)view.findViewById(R.id.edit_text_content);
		editTextContent.setHint(hintText);
		// The text watcher is attached after setText, so filling in the initial text does not
		// count as an edit.
		if (!TextUtils.isEmpty(bodyText)) {
			editTextContent.setText(bodyText);
		}
		// The tag serves as a flag that starts false; until it turns true, beforeTextChanged does
		// nothing.
		editTextContent.setTag(false);
		editTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Set on any focus change, whether the field gains or loses focus.
				editTextContent.setTag(true);
				
			}
		});
		editTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Once the field has had focus, each edit asks a signed-out user to log in, or
				// enables saveReviewButton for a signed-in user.
				if ((Boolean) editTextContent.getTag()) {
					if (!User.isLoggedIn()) {
						DialogUtils.showLoginDialog(getBaseActivity());
					} else {
						saveReviewButton.setEnabled(true);
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		viewGroup.addView(view);
		return editTextContent;
	}

	/**
	 * Adds the comment send control and tints its icon with the list section colour; the listener
	 * gets taps on the icon only.
	 */
	protected void addSendComment(ViewGroup viewGroup, View.OnClickListener listener) {
		View rootView = mInflater.inflate(R.layout.card_comment, null);

		ImageView commentSendImage = (ImageView)rootView.findViewById(R.id.comment_send);
		commentSendImage.setOnClickListener(listener);
		BitmapUtils.applyColor(commentSendImage, AppgradeApplication.listSectionColor);
		viewGroup.addView(rootView);
	}

	protected void saveFavorite(MenuItem item, Entity entity) {
		long currentClickTime = SystemClock.elapsedRealtime();
		long elapsedTime = currentClickTime - mLastFavoriteClickTime;
		// Drops taps that come too close together. After an accepted tap at 1000 ms, a tap at 1300
		// ms is 300 ms later and is dropped, and a tap at 1600 ms passes; dropped taps do not move
		// the reference time.
		if (elapsedTime < 500) {
			return;
		}
		mLastFavoriteClickTime = currentClickTime;
		// saveBookmark reads mEntity, so it is set before saving.
		mEntity = entity;
		// The new state is the opposite of the item's current checked state, and icon and checked
		// flag are updated before the save call.
		boolean isChecked = !item.isChecked();
		item.setIcon(getStar(isChecked));
		item.setChecked(isChecked);
		saveBookmark("favorite", isChecked);
		Analytics.sendFavoriteEvent(mModuleType, mEntity.getEntity(), mEntity.getId(), isChecked);
	}

	protected void saveVisited(CompoundButton button , Entity entity) {
		mEntity = entity;
		// Takes the button's current checked state as the new value; mEntity is set first for
		// saveBookmark.
		boolean isChecked = button.isChecked();
		button.setChecked(isChecked);
		saveBookmark("visited", isChecked);
		Analytics.sendVisitEvent(mModuleType, mEntity.getEntity(), mEntity.getId(), isChecked);
	}

	public void saveBookmark(String bookmarkName, boolean booleanValue) {
		// Stores the boolean as 1 or 0 under bookmarkName for mEntity, which must not be null.
		int value = booleanValue ? 1 : 0;
		BookmarkManager.saveActionAsync(mEntity, bookmarkName, value);
	}

	protected boolean getBooleanFavorite(Bookmark bookmark) {
		// True only for a non-null bookmark whose active field is 1; null or any other value reads
		// as false.
		if (bookmark != null && bookmark.getActive() == 1) {
			return true;
		}
		return false;
	}

	protected boolean getBooleanVisited(Bookmark bookmark) {
		// Same test as getBooleanFavorite, applied to a visited bookmark.
		if (bookmark != null && bookmark.getActive() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Maps the checked state to the filled or empty star menu icon.
	 */
	protected int getStar(boolean isChecked) {
		int icon;
		if (isChecked) {
			icon = R.drawable.ic_menu_star_on;
		} else {
			icon = R.drawable.ic_menu_star_off;
		}
		return icon;
	}

	protected void showNoConnectionDialog() {
		// A cancelable dialog whose only button, a neutral one, just dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
		.setMessage(ResourceManager.getString(R.string.comment_send_no_connection))
		.setCancelable(true)
		.setNeutralButton(ResourceManager.getString(R.string.comment_got_it), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Adds one card per key, titled by ResourceManager.getTitle, with one row per entity. Cards
	 * follow HashMap iteration order, not insertion order. An empty list still gives a card with
	 * only its header, and entities without a name add no row.
	 */
	protected void addTypedListCard(HashMap<String, List<Entity>> group) {
		if (!group.isEmpty()) {
			for (String type : group.keySet()) {
				List<Entity> list = group.get(type);
				LinearLayout linearLayout = addCard(ResourceManager.getTitle(type));
				for (Entity e : list) {
					addEntityCell(linearLayout, e);
				}
			}
		}
	}

	protected void addHyperlinksCard(List<Hyperlink> hyperlinks) {
		// A null or empty list adds no card.
		if (hyperlinks != null && !hyperlinks.isEmpty()) {
			LinearLayout hyperlinkLinearLayout = addCard(ResourceManager.getString(R.string.hyperlink_title));
			for (Hyperlink h : hyperlinks) {
				addHyperlinkCell(hyperlinkLinearLayout, h);
			}
		}
	}

	protected void addHyperlinkCell(ViewGroup viewGroup, final Hyperlink hyperlink) {
		// The icon drawable is looked up by name: "icon_" followed by the hyperlink's icon key.
		String resourceName = "icon_" + hyperlink.getIcon();
		int resId = ResourceManager.getDrawableIdByName(resourceName);

		// Hyperlinks without a name are skipped entirely.
		if (!TextUtils.isEmpty(hyperlink.getName())) {
			addCell(viewGroup, hyperlink.getName(), hyperlink.getUrl(), resId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click event is sent before the URL check, so a tap on a link with no URL
					// is still logged but opens nothing. It reads mEntity, not the hyperlink's
					// owner.
					Analytics.sendClickEvent(mModuleType, hyperlink.getType(), mEntity.getEntity(), mEntity.getId());
					String url = hyperlink.getUrl();
					if (TextUtils.isEmpty(url)) {
						return;
					}
					String https = "http";
					String check = url.substring(0, Math.min(4, url.length()));
					if (!check.equals(https)) {
						url = https + "://" + url;
					}
					Analytics.sendOpenDataEvent(mModuleType, "Site", mEntity.getEntity(), mEntity.getId());
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Acts only when the flag named "<type>_rating_enable" is on. Builds a card with a rating bar,
	 * a comment field and a save button, filled from the entity's "rating" bookmark when there is
	 * one.
	 */
	protected void addReviewCard(final Entity entity) {
		String ratingKey;
		ratingKey = entity.getType() + "_rating_enable";
		if (ResourceManager.getFlag(ratingKey)) {
			Bookmark bookmark = (Bookmark) entity.getBookmarks().get("rating");
			String comment = "";
			if (bookmark != null) {
				comment = (TextUtils.isEmpty(bookmark.getInfo()) ? "" : bookmark.getInfo());
				// Seeds ratingReview so that an unchanged rating is saved back as it was.
				ratingReview = (int)bookmark.getValue();
			}
			LinearLayout ratingLinearLayout = addCard(ResourceManager.getString(R.string.rating_title));
			addRatingCell(ratingLinearLayout, bookmark);
			final EditText commentEditReview = addEditTextView(ratingLinearLayout,
					ResourceManager.getString(R.string.rating_description_hint),
					comment);
			// addButton returns the root view, so the text view is found inside it by the same id
			// that addButton uses.
			saveReviewButton = (ColoredTextView)addButton(ratingLinearLayout, R.drawable.icon_accept, R.color.list_section_color,
					ResourceManager.getString(R.string.rating_save), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (User.isLoggedIn()) {
								// Saves the comment text and the current ratingReview under
								// "rating", with 1 as the last argument.
								BookmarkManager.saveActionAsync(entity, "rating",
										commentEditReview.getText().toString(), ratingReview, 1);
								Toast.makeText(getActivity(), ResourceManager.getString(R.string.rating_saved), Toast.LENGTH_LONG).show();
							} else {
								DialogUtils.showLoginDialog(getBaseActivity());
							}
						}
					}).findViewById(net.lanranor.condenast.R.id.text_send_button);
			
			// The button starts disabled. Only a rating change that has a label, or an edit after
			// focus, enables it, and both require a signed-in user.
			saveReviewButton.setEnabled(false);
		}
	}

	/**
	 * Labels come from Bookmark.hashRatingReview, keyed by whole star counts. The "not qualified"
	 * text stays until a stored nonzero rating or a labelled user rating replaces it. Returns
	 * ratingReview as it stood when the row was built.
	 */
	private int addRatingCell(ViewGroup viewGroup, Bookmark bookmark) {
		final HashMap mHashRating = Bookmark.hashRatingReview();
		View view = mInflater.inflate(R.layout.card_cell_rating, null);

		final RatingBar rating_bar = (RatingBar)view.findViewById(R.id.rating_bar);
		final TextView ratingText = (TextView) view.findViewById(R.id.rating_review_text);
		ratingText.setText(ResourceManager.getString(R.string.rating_not_qualified));
		if (bookmark != null && bookmark.getValue() != 0) {
			// The rating is set before the listener is attached, so the stored value does not fire
			// it.
			rating_bar.setRating(bookmark.getValue());
			// The map is keyed by int values, so the stored value is looked up as an int, as the
			// listener below does.
			ratingText.setText((CharSequence) mHashRating.get((int) bookmark.getValue()));
		}
		rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (User.isLoggedIn()) {
					// The cast truncates, so 3.5 stars becomes 3. A rating with no label, such as
					// 0, shows the "not qualified" text and leaves the save button as it was.
					ratingReview = (int) rating;
					if (!TextUtils.isEmpty((CharSequence) mHashRating.get(ratingReview))) {
						ratingText.setText((CharSequence) mHashRating.get(ratingReview));
						saveReviewButton.setEnabled(true);
					} else {
						ratingText.setText(ResourceManager.getString(R.string.rating_not_qualified));
					}
				} else {
					// A signed-out user gets the login dialog, and ratingReview stays unchanged.
					DialogUtils.showLoginDialog(getBaseActivity());
				}
			}
		});
		viewGroup.addView(view);
		return ratingReview;
	}

	/**
	 * Skips entities without a name. The first attachment thumbnail is preferred as the image, and
	 * the photo is the fallback. Passing entity.getEntity() as module gives person entities the
	 * circular photo. A tap opens the entity by type, id and event slug.
	 */
	protected void addEntityCell(ViewGroup viewGroup, final Entity entity) {
		int icon = ResourceManager.getDetailIcon(entity.getType());
		if (!TextUtils.isEmpty(entity.getName())) {
			String imageUrl;
			if (entity.getAttachment() != null && entity.getAttachment().getThumbnail() != null && entity.getAttachment().getThumbnail().size() > 0) {
				imageUrl = entity.getAttachment().getThumbnail().get(0);
			} else {
				imageUrl = entity.getPhoto();
			}
			addCell(viewGroup, entity.getName(), entity.getInfo(), imageUrl, icon, entity.getEntity(), "", 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mModuleType,entity.getEntity(), entity.getEntity(), entity.getId());
					NavigationManager.INSTANCE.open(getBaseActivity(), entity.getEntity(), entity.getId(), entity.getEventSlug());
				}
			});
		}
	}

	/**
	 * Inflates a send-style button, tints it and attaches the listener to its text view. Returns
	 * the root view, not the text view.
	 */
	protected View addButton(LinearLayout LinearLayout, int icon, int color, String label, View.OnClickListener listener) {
		View view = mInflater.inflate(R.layout.card_button_send, null);
		ColoredTextView textView = (ColoredTextView) view.findViewById(net.lanranor.condenast.R.id.text_send_button);
		tintButton(textView, icon, color, label);
		textView.setOnClickListener(listener);
		LinearLayout.addView(view);
		return view;
	}

	/**
	 * color is a colour resource id; it sets the text colour and tints the icon placed at the left
	 * with its intrinsic bounds.
	 */
	protected void tintButton(TextView textView, int icon, int color, String text) {
		textView.setText(text);
		textView.setTextColor(ResourceManager.getColor(color));
		Drawable normalIcon = AppgradeApplication.getContext().getResources().getDrawable(icon);
		textView.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
		BitmapUtils.tintCompoundDrawables(textView, color);
	}

	/**
	 * Opens the detail screen of the person it was built with, passing that person's id and event
	 * slug.
	 */
	protected class PersonImageClickListener implements View.OnClickListener {

		private Person mPerson;

		public PersonImageClickListener(Person person) {
			mPerson = person;
		}

		@Override
		public void onClick(View v) {
			NavigationManager.INSTANCE.open(getBaseActivity(), "person", mPerson.getId(), mPerson.getEventSlug());
		}
	}
}
