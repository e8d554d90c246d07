/*
 * Shows the detail screen for one person of an event: onCreate loads the person by the id and
 * event slug in the fragment arguments, and onCreateView fills a header with name, first category
 * and photo, then appends company, about, contact, hyperlink, ongoing and review cards through the
 * inherited card helpers. For participants it wires message and meeting buttons and, while
 * resumed, requests the participant's schedule and listens for a local "participant_agenda_finish"
 * broadcast. The hasAlreadyReceivedData flag set by that receiver decides whether the meeting
 * button opens the agenda comparison at once or shows a progress dialog and leaves the receiver to
 * open it. The options menu offers favorite and report actions when viewing someone other than the
 * current user.
 */
package net.lanranor.appgrade.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.mail.NewMessageFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Attachment;
import net.lanranor.model.Category;
import net.lanranor.model.Entity;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessMainColorButton;

public class PersonDetailFragment extends DetailFragment {
	/**
	 * Set by the receiver on the first broadcast for this person, whether the fetch succeeded or
	 * not; while false, the meeting button waits instead of navigating.
	 */
	private boolean hasAlreadyReceivedData = false;
	/**
	 * True only from a meeting tap made before data arrived until the next successful matching
	 * broadcast, which opens the calendar and clears it.
	 */
	private boolean mIsLoadingCalendar = false;
	private String mEventSlug;

	private Person mPerson;
	/**
	 * The same person looked up by apid in the parent event; assigned in onCreate only for
	 * participants when unified login is enabled. Under that flag its id replaces mPerson's id as
	 * the target of messages and calendar comparisons.
	 */
	private Person personFromParent;

	/**
	 * Broadcasts for another person are ignored; a broadcast without a person_id extra reads as 0.
	 */
	private BroadcastReceiver mCalendarReceivedMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean success = intent.getBooleanExtra("status", false);
			long personId = intent.getLongExtra("person_id", 0);

			if (personId == mPerson.getId()) {
				// The dialog is dismissed on any matching result, so a failed fetch also ends the
				// wait, but only success opens the calendar.
				getBaseActivity().dismissProgressDialog();

				hasAlreadyReceivedData = true;

				if (success) {
					if (mIsLoadingCalendar) {
						mIsLoadingCalendar = false;
						long personCalendarId = mPerson.getId();

						if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
							personCalendarId = personFromParent.getId();
						}

						// Pair passed to the calendar: the viewed person's id (or the parent-event
						// id under unified login) first, then the current user's participant id
						// for the unified-login event slug.
						long[] personIds = new long[]{
								personCalendarId,
								User.getParticipantId(AppgradeApplication
										.getEventSlugWithUnifiedLogin())
						};
						getBaseActivity().switchContent(
								CalendarFragment.newInstance(personIds, mPerson.getName()));
					}

					// Reloads the person after a successful fetch so later reads use the refreshed
					// stored data.
					mPerson = Person.retrieveData(mPerson.getId(), mEventSlug);
				}
			}
		}
	};

	/**
	 * Uses the current event slug as the default.
	 */
	public static PersonDetailFragment newInstance(long objectId) {
		return newInstance(objectId, AppgradeApplication.getCurrentEventSlug());
	}

	public static PersonDetailFragment newInstance(long objectId, String eventSlug) {
		PersonDetailFragment fragmentDetail = new PersonDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("objectId", objectId);
		bundle.putString("eventSlug", eventSlug);
		fragmentDetail.setArguments(bundle);

		return fragmentDetail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be built through newInstance, since the arguments are read here
		// without a null check.
		mEventSlug = getArguments().getString("eventSlug");
		mPerson = Person.retrieveData(getArguments().getLong("objectId"), mEventSlug);

		if (mPerson.getType().equals("participant") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
			personFromParent = Person.retrieveFromParentByApid(mPerson.getApid());
		}

		// Capitalizes the type's first letter, e.g. "participant" becomes "Participant", giving a
		// screen name of "Participant Detail - " followed by the person's name; an empty type
		// would make charAt(0) throw.
		mModuleType = Character.toUpperCase(mPerson.getType().charAt(0)) + mPerson.getType().substring(1);
		mScreenName = mModuleType + " Detail - " + mPerson.getName();

		mEntity = mPerson;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		// The title's resource key is derived from the type, e.g. "participant_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mPerson.getType() + "_detail"));
		setHasOptionsMenu(true);

		View view = mInflater.inflate(R.layout.fragment_participant_detail,
				container, false);

		((View) view.findViewById(R.id.header_background)).setBackgroundColor(AppgradeApplication.mainColor);

		mLinearLayoutInformation = (LinearLayout) view
				.findViewById(R.id.linearLayoutInformation);

		// Cards are added in this sequence: company, about and contact, then hyperlinks, ongoing
		// items and review.
		configHeader(view);
		configInformationContent();

		addHyperlinksCard(mPerson.getHyperlinks());

		addOnGoingCards();

		addReviewCard(mPerson);

		// Only participants get the message and meeting buttons configured; other types keep the
		// layout's default state for them.
		if (mPerson.getType().equals("participant")) {
			setButtonsListeners(view);
		}

		return view;
	}

	private void configInformationContent() {
		addCompanyCustomView();
		addAboutCustomView();
		addContactCustomView();
	}

	private void addOnGoingCards() {
		addTypedListCard(mPerson.getOnGoings());
	}

	private void configHeader(View view) {
		TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);
		textViewName.setText(mPerson.getName());

		TextView textViewCategory = (TextView) view.findViewById(R.id.textViewSubtitle);
		// Only the first category is shown; a null or empty list hides the subtitle.
		if (mPerson.getCategory() != null && !mPerson.getCategory().isEmpty()) {
			Category category = mPerson.getCategory().get(0);
			textViewCategory.setText(category.getName());
		} else {
			textViewCategory.setVisibility(View.GONE);
		}

		showThumbnailImage(view);
	}

	private void showThumbnailImage(View view) {
		final Attachment attachment = mPerson.getAttachment();

		ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.imageCirclePhoto);
		imageViewPhoto.setVisibility(View.VISIBLE);

		// Person placeholders cover loading, failure and an empty URI; loaded images are cached in
		// memory and on disk.
		DisplayImageOptions options =
				new DisplayImageOptions.Builder()
					.showImageOnFail(Placeholder.emptyPersonImage())
					.showImageForEmptyUri(Placeholder.emptyPersonImage())
					.showImageOnLoading(Placeholder.loadingPersonImage())
					.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(mPerson.getPhoto(),
								imageViewPhoto,
								options);
		imageViewPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap does nothing without a photo URL; otherwise it zooms the attachment's
				// first image if there is one, else the photo URL.
				if (!TextUtils.isEmpty(mPerson.getPhoto())) {
					String image;
					if (attachment.getImage() != null && attachment.getImage().size() > 0) {
						image = attachment.getImage().get(0);
					} else {
						image = mPerson.getPhoto();
					}

					getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(image));
				}
			}
		});
	}

	private void setButtonsListeners(View view) {
		BorderlessMainColorButton createMeeting = (BorderlessMainColorButton) view
				.findViewById(R.id.create_meeting_label);
		createMeeting.setText(ResourceManager.getString(R.string.meeting));

		BorderlessMainColorButton createMail = (BorderlessMainColorButton) view
				.findViewById(R.id.create_mail_label);
		createMail.setText(ResourceManager.getString(R.string.message));

		// Both buttons appear only when the person is not the current user and the availability
		// value is exactly 1; each can still be hidden on its own by its disable flag.
		if (!isParticipantMyUser() && mPerson.isAvailableForMeeting() == 1 ) {
			if (ResourceManager.getFlag("participant_message_disable")) {
				createMail.setVisibility(View.GONE);
			} else {
				createMail.setVisibility(View.VISIBLE);
				createMail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics
								.sendClickEvent(mModuleType, "Send Mail", mPerson.getEntity(), mPerson.getId());

						// Same id choice as in the receiver, so messages under unified login go to
						// the parent-event person.
						long personId = mPerson.getId();
						if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
							personId = personFromParent.getId();
						}

						long[] personIds = new long[]{
								personId,
								User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())
						};

						getBaseActivity().switchContent(
								NewMessageFragment.newInstance(personIds,
										mPerson.getName()));
					}
				});
			}

			if (ResourceManager.getFlag("participant_meeting_disable")) {
				createMeeting.setVisibility(View.GONE);
			} else {
				createMeeting.setVisibility(View.VISIBLE);
				createMeeting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics
								.sendClickEvent(mModuleType, "Compare Agenda", mPerson.getEntity(), mPerson.getId());
						// With the schedule already received, the calendar opens now; otherwise
						// the tap is recorded and the receiver opens the calendar when the
						// schedule arrives.
						if (hasAlreadyReceivedData) {
							long personId = mPerson.getId();
							if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
								personId = personFromParent.getId();
							}

							long[] personIds = new long[]{
									personId,
									User.getParticipantId(AppgradeApplication
											.getEventSlugWithUnifiedLogin())};

							getBaseActivity()
									.switchContent(
											CalendarFragment.newInstance(
													personIds, mPerson.getName()));
						} else {
							mIsLoadingCalendar = true;
							getBaseActivity().showProgressDialog(ResourceManager
									.getString(R.string.calendar_comparing_loading), true);
						}
					}
				});
			}
		} else {
			createMeeting.setVisibility(View.GONE);
			createMail.setVisibility(View.GONE);
		}
	}

	private boolean isParticipantMyUser() {
		// The user check goes through the parent-event record found by apid and compares it with
		// the participant id for the unified-login event slug.
		Person person = Person.retrieveFromParentByApid(mPerson.getApid());

		return person.getId() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Here the comparison uses this screen's own event slug; on the user's own profile no menu
		// is inflated at all.
		if (User.getParticipantId(mEventSlug) != mPerson.getId()) {
			inflater.inflate(R.menu.fragment_entity_person_detail, menu);

			// The stored "favorite" bookmark is converted by the inherited helper and drives both
			// the checked state and the star icon.
			boolean favorite = getBooleanFavorite(mPerson.getBookmarks().get(
					"favorite"));
			menu.findItem(R.id.menu_favorite).setChecked(favorite);
			menu.findItem(R.id.menu_favorite).setIcon(getStar(favorite));

			// Report is shown only for participants that do not belong to the user.
			if (mPerson.getType().equals("participant")
					&& !mPerson.belongsToMe()) {
				menu.findItem(R.id.menu_report).setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_favorite) {
			// Favorite falls through to the superclass call and returns its result; report
			// consumes the event and returns true.
			saveFavorite(item, mPerson);
		} else if (item.getItemId() == R.id.menu_report) {
			ReportDialog reportDialog = new ReportDialog(getBaseActivity(), mPerson);
			reportDialog.show();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Precedence: a free-text company name, then a linked company entity, then the job title
	 * alone; at most one company card is added.
	 */
	private void addCompanyCustomView() {
		if (!TextUtils.isEmpty(mPerson.getCompanyName())) {
			setMetaCompany();
		} else if (mPerson.getCompany() != null) {
			setCompanyEntity();
		} else if (!TextUtils.isEmpty(mPerson.getJobTitle())) {
			LinearLayout card = addCard(ResourceManager
					.getString(R.string.section_company));
			addText(card, ResourceManager.getString(R.string.section_job),
					mPerson.getJobTitle());
		}
	}

	private void setCompanyEntity() {
		// A null job title becomes an empty string so the cell's subtitle has a value.
		String jobTitle = mPerson.getJobTitle() != null ? mPerson
				.getJobTitle() : "";

		// Tapping the company cell logs an "Exhibitor" click and opens the company screen by the
		// linked company's id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent(
						mModuleType,
						"Exhibitor",
						mPerson.getEntity(),
						mPerson.getId()
				);

				NavigationManager navigationManager = NavigationManager.INSTANCE;

				navigationManager.open(getBaseActivity(),
						"company",
						mPerson.getCompany().getId());
			}
		};

		LinearLayout card = addCard(ResourceManager
				.getString(R.string.section_company));

		addCell(card, mPerson.getCompany().getName(), jobTitle, "exhibitor", listener);
	}

	private void setMetaCompany() {
		String jobTitle = mPerson.getJobTitle() != null ? mPerson
				.getJobTitle() : "";

		LinearLayout card = addCard(ResourceManager
				.getString(R.string.section_company));

		addText(card, mPerson.getCompanyName(), jobTitle);
	}

	/**
	 * The about card needs non-empty info; a missing headline is replaced by an empty title.
	 */
	private void addAboutCustomView() {
		if (!TextUtils.isEmpty(mPerson.getInfo())) {
			String headline = mPerson.getHeadline() != null ?
					mPerson.getHeadline() : "";

			LinearLayout card = addCard(ResourceManager
					.getString(R.string.section_about));
			addText(card, headline, mPerson.getInfo());
		}
	}

	/**
	 * City, state and country appear only inside this card, so they are not shown when both phone
	 * and mail are empty.
	 */
	private void addContactCustomView() {
		if (TextUtils.isEmpty(mPerson.getPhone())
				&& TextUtils.isEmpty(mPerson.getMail())) {
			return;
		}

		LinearLayout card = addCard(ResourceManager
				.getString(R.string.section_contact));

		addPhoneView(card, mPerson.getPhone());
		addMailView(card, mPerson.getMail());
		addSimpleTextView(card,
				ResourceManager.getString(R.string.detail_title_city),
				mPerson.getCity());
		addSimpleTextView(card,
				ResourceManager.getString(R.string.detail_title_state),
				mPerson.getState());
		addSimpleTextView(card,
				ResourceManager.getString(R.string.detail_title_country),
				mPerson.getCountry());
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

	@Override
	protected Entity getEntity() {
		return mPerson;
	}

	@Override
	public void onResume() {
		// The receiver is active only between resume and pause, so a broadcast sent while paused
		// is missed; each resume fetches the schedule again.
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
						mCalendarReceivedMessage,
						new IntentFilter("participant_agenda_finish"));

		// The schedule is fetched once the receiver listens, so its result cannot arrive first.
		if (mPerson.getType().equals("participant")) {
			RequestsManager.getParticipantSchedule(mPerson.getId());
		}
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause so no broadcast reaches the fragment while it is
		// paused.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
						mCalendarReceivedMessage);

		super.onPause();
	}

}
