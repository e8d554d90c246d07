/*
 * Shows one Interaction in detail: its title, info text and publish date, its author, a like
 * toggle with a count, and a comments card where users post, delete or report comments. setEntity
 * must run before any config method or onStart, since they all read mInteraction and the photo
 * placeholders. The config methods fill views inside mLinearLayoutInformation and inside the card
 * returned by addCard. Network work through BookmarkManager and RequestsManager reports back by
 * local broadcast. onResume registers the four receivers and onPause removes them; the receivers
 * dismiss the shared progress dialog or rebuild the comment list.
 */
package net.lanranor.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class InteractionFragment extends DetailFragment {
	/**
	 * Action of the local broadcast whose boolean "status" extra gives the result of deleting the
	 * interaction; on success the fragment pops itself off the back stack.
	 */
	public final static String INTERACTION_DELETE = "INTERACTION_DELETE";

	protected static final String OBJECT_ID = "objectId";

	private LinearLayout mCommentsCardView;
	private EditText mCommentText;

	private Drawable mLoadingPhotoPlaceholder;
	private Drawable mEmptyPhotoPlaceholder;

	private Interaction mInteraction;

	/**
	 * Shared progress dialog opened by sendComment and by the delete-comment confirmation; the
	 * receivers for the matching results dismiss it.
	 */
	protected ProgressDialog mDialog;
	/**
	 * Together with mEventLoginDisable this gates the comments card: it is built and refreshed
	 * only while interaction is enabled and login is not disabled.
	 */
	protected boolean mFlagEntryInteractionEnable = true;

	protected boolean mEventLoginDisable = false;

	/**
	 * Time of the last accepted like tap in SystemClock.elapsedRealtime milliseconds, so
	 * LikeClickListener can drop taps less than 1000 ms apart.
	 */
	private long mLastClickTime = 0;

	/**
	 * Section color marks links, names and a nonzero like count; the disabled color grays a zero
	 * like count.
	 */
	private int mListSectionColor = AppgradeApplication.listSectionColor;
	private int mDisableColor = AppgradeApplication.disabledColor;

	public void setEntity(Interaction interaction) {
		mInteraction = interaction;
		mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
		mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
	}

	private boolean isEmptyComment() {
		String reason = mCommentText.getText().toString();
		return TextUtils.isEmpty(reason);
	}

	private void showEmptyError() {
		Toast.makeText(getActivity(), ResourceManager.getString(R.string.comment_send_empty), Toast.LENGTH_SHORT).show();
	}

	private boolean isConnected() {
		return Reachability.isConnected();
	}

	/**
	 * Reads the "like" entry of the bookmark map; a missing entry and an entry whose active flag
	 * isn't 1 both mean not liked.
	 */
	private boolean isLiked(Interaction interaction) {
		Map<?, ?> bookmarks = interaction.getBookmarks();
		Bookmark like = (Bookmark) bookmarks.get("like");
		return (like != null && like.getActive() == 1);
	}

	/**
	 * The text goes to BookmarkManager as a "comment" action; the result comes back as a
	 * "BOOKMARK_CREATE" broadcast, and mSendBookmarkBroadcastReceiver closes this dialog.
	 */
	private void sendComment(Entity entity) {
		mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.comment_send_loading), true);
		mDialog.show();

		BookmarkManager.saveActionSync(entity, "comment", "", mCommentText.getText().toString());
	}

	/*
	 * Comments
	 */

	private class SendCommentClickListener implements View.OnClickListener {

		/**
		 * Checks run in order: login, then connection, then non-empty text. A logged-out user sees
		 * the login dialog even when offline or with an empty box.
		 */
		@Override
		public void onClick(View v) {
			if (!User.isLoggedIn()) {
				DialogUtils.showLoginDialog(getBaseActivity());
				return;
			}

			if (!isConnected()) {
				showNoConnectionDialog();
				return;
			}

			if (isEmptyComment()) {
				showEmptyError();
				return;
			}

			sendComment(mInteraction);
		}

	}

	/**
	 * When the gate fails, mCommentsCardView and mCommentText stay null. That is why onStart and
	 * mBookmarkBroadcastReceiver repeat the same check before calling configCommentsCardContent.
	 */
	protected void configCommentsCard() {
		if (mEventLoginDisable || !mFlagEntryInteractionEnable) {
			return;
		}

		mCommentsCardView = addCard(ResourceManager.getString(R.string.section_comment));

		addSendComment(mCommentsCardView, new SendCommentClickListener());

		// The input field is looked up inside the card, so this must follow addSendComment, which
		// fills the card.
		mCommentText = (EditText) mCommentsCardView.findViewById(R.id.comment_text);
		mCommentText.setHint(ResourceManager.getString(R.string.comment_hint));
	}

	/*
	 * Action Buttons
	 */
	private void setLike(ColoredImageView like, Interaction interaction) {
		// The new state is the inverse of the current one, sent asynchronously and to analytics.
		// The stored count then moves by one: 4 likes and not liked gives liked = true and a count
		// of 5.
		boolean liked = !isLiked(interaction);
		BookmarkManager.saveActionAsync(interaction, "like", liked ? 1 : 0);
		Analytics.sendLikeEvent(interaction.getType(), interaction.getEntity(), interaction.getId(), liked);

		if (liked) {
			interaction.setLikes(interaction.getLikes() + 1);
		} else {
			interaction.setLikes(interaction.getLikes() - 1);
		}
		// Writes the adjusted count to the local database under the "like" key.
		AppgradeDatabase.getInstance().updateBookmarkCount("like", interaction, interaction.getLikes());

		setTextLikeCount(interaction.getLikes());
		// The icon re-reads isLiked instead of using liked, so it follows whatever the bookmark
		// map holds after saveActionAsync returns.
		like.setImageResource(isLiked(interaction) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
	}

	private class LikeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignore repeated taps within one second
			if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
				return;
			}
			// The time is stored before the login check, so a logged-out tap also starts the
			// one-second window.
			mLastClickTime = SystemClock.elapsedRealtime();

			boolean loggedIn = User.isLoggedIn();
			if (loggedIn) {
				setLike((ColoredImageView) v, mInteraction);
			} else {
				DialogUtils.showLoginDialog(getBaseActivity());
			}
		}
	}

	/**
	 * Exactly 1 picks the singular string; any other count, 0 included, picks the plural. A count
	 * of 3 gives the plural text filled with 3. Counts above zero get the section color and a
	 * listener that opens the likers list; zero or less are grayed and lose the listener.
	 */
	private void setTextLikeCount(int likeCount) {
		String like = String.format(ResourceManager.getString(likeCount == 1 ? R.string.quantity_like_singular
				: R.string.quantity_like_plural), likeCount);
		ColoredTextView tvLike = (ColoredTextView) mLinearLayoutInformation.findViewById(R.id.like_count);

		LinearLayout layout = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.actionsLayout);
		// Left padding is the large margin and top padding the medium one; right and bottom are
		// zero. It is applied again on every count update.
		layout.setPadding((int) getContext().getResources().getDimension(R.dimen.margin_size_large),
				(int) getContext().getResources().getDimension(R.dimen.margin_size_medium), 0, 0);

		tvLike.setText(like);
		if (likeCount > 0) {
			tvLike.setTextColor(mListSectionColor);
			tvLike.setOnClickListener(new LikeListClickListener(mInteraction));
		} else if (likeCount <= 0) {
			tvLike.setTextColor(mDisableColor);
			tvLike.setOnClickListener(null);
		}

	}

	private class LikeListClickListener implements View.OnClickListener {
		/**
		 * Holds the interaction given at construction, not the fragment field as it is at tap
		 * time.
		 */
		private final Interaction mInteraction;

		public LikeListClickListener(Interaction interaction) {
			mInteraction = interaction;
		}

		@Override
		public void onClick(View v) {
			// Opens a person list in "participant" mode scoped to this interaction.
			PersonListFragment f = PersonListFragment.newInstance("participant");
			f.setInteraction(mInteraction);
			getBaseActivity().switchContent(f);
		}
	}

	/**
	 * Sets the count and the like icon, then moves actionsLayout into card_content and hides the
	 * comment count and comment button of that row.
	 */
	protected void configBookmarkCount() {
		setTextLikeCount(mInteraction.getLikes());

		ColoredImageView like = (ColoredImageView) mLinearLayoutInformation.findViewById(R.id.like_button);
		like.setImageResource(isLiked(mInteraction) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
		like.setOnClickListener(new LikeClickListener());

		// A view can have only one parent, so it is detached before card_content adds it; addView
		// on a view that still has a parent throws IllegalStateException.
		View layout = mLinearLayoutInformation.findViewById(R.id.actionsLayout);
		((ViewGroup) layout.getParent()).removeView(layout);

		LinearLayout cardContent = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.card_content);
		cardContent.addView(layout);

		mLinearLayoutInformation.findViewById(R.id.comment_count).setVisibility(View.GONE);
		mLinearLayoutInformation.findViewById(R.id.comment_button).setVisibility(View.GONE);
	}

	/*
	 * Person Info
	 */
	protected void configPersonInfo() {
		// An author id of 0 means no author, so the author block and person_adjust are hidden.
		// Otherwise the name and photo are shown, with placeholders while loading and for a failed
		// or empty photo URL, and tapping the photo opens the author's profile.
		if (mInteraction.getFromPerson() != 0) {
			Person person = mInteraction.getPerson();
			TextView personName = (TextView) mLinearLayoutInformation.findViewById(R.id.personName);
			ImageView personImage = (ImageView) mLinearLayoutInformation.findViewById(R.id.person_image);

			personName.setText(mInteraction.getPerson().getName());
			personName.setTextColor(mListSectionColor);

			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(mEmptyPhotoPlaceholder)
					.showImageOnLoading(mLoadingPhotoPlaceholder).showImageForEmptyUri(mEmptyPhotoPlaceholder)
					.cacheInMemory(true).cacheOnDisk(true).build();

			String image = person.getPhoto();
			ImageLoader.getInstance().displayImage(image, personImage, options);
			personImage.setOnClickListener(new PersonClickListener(mInteraction.getFromPerson()));
		} else {
			mLinearLayoutInformation.findViewById(R.id.personInfo).setVisibility(View.GONE);
			mLinearLayoutInformation.findViewById(R.id.person_adjust).setVisibility(View.GONE);
		}
	}

	private class PersonClickListener implements View.OnClickListener {
		private final long mParticipantId;

		public PersonClickListener(Long author) {
			// The boxed Long is unboxed into the primitive field.
			mParticipantId = author;
		}

		@Override
		public void onClick(View v) {
			NavigationManager.INSTANCE.open(getBaseActivity(), "person", mParticipantId);
		}
	}

	/*
	 * Handle Users and Comments
	 */

	protected void configCommentsCardContent() {
		// Rebuilds the list from scratch: it hides the spinner and empty text and clears old rows,
		// then reloads this interaction's comments and inflates one cell per comment. It runs
		// after fetch, create and delete results, and clearing first stops rows from being
		// duplicated.
		mCommentsCardView.findViewById(R.id.progressbar).setVisibility(View.GONE);

		TextView commentsEmpty = (TextView) mCommentsCardView.findViewById(R.id.empty_comments_text);
		commentsEmpty.setVisibility(View.GONE);

		LinearLayout commentsList = (LinearLayout) mCommentsCardView.findViewById(R.id.comment_list);
		commentsList.removeAllViews();

		mInteraction.setCommentList(Interaction.retrieveCommentsByEntityId(mInteraction));

		if (mInteraction.getCommentList().size() > 0) {
			for (Bookmark comment : mInteraction.getCommentList()) {
				View v = mInflater.inflate(R.layout.cell_comment, null);

				v.setOnLongClickListener(new CommentLongClickListener(comment));

				TextView commentText = ((TextView) v.findViewById(R.id.comment_text));

				commentText.setText(LinkUtils.Companion.withClickableLinks(comment.getInfo()));
				commentText.setLinkTextColor(AppgradeApplication.listSectionColor);
				commentText.setMovementMethod(LinkMovementMethod.getInstance());

				((TextView) v.findViewById(R.id.person_name)).setText(comment.getPerson().getName());

				ImageView image = (ImageView) v.findViewById(R.id.person_image);
				image.setOnClickListener(new PersonImageClickListener(comment.getPerson()));

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnFail(mEmptyPhotoPlaceholder).showImageOnLoading(mLoadingPhotoPlaceholder)
						.showImageForEmptyUri(mEmptyPhotoPlaceholder).cacheInMemory(true).cacheOnDisk(true).build();

				ImageView deleteComment = (ImageView) v.findViewById(R.id.delete_comment);

				ImageLoader.getInstance().displayImage(comment.getPerson().getPhoto(), image, options);

				deleteComment.setOnClickListener(new DeleteCommentClickListener(comment));

				// Only superusers and the comment's author see the delete icon; for everyone else
				// it is hidden, though its listener is still attached.
				if (User.hasSuperUserAccess() || User.isUserOwner(comment.getPerson().getId())) {
					deleteComment.setVisibility(View.VISIBLE);
				} else {
					deleteComment.setVisibility(View.GONE);
				}

				commentsList.addView(v);
			}
		} else {
			commentsEmpty.setVisibility(View.VISIBLE);
			commentsEmpty.setText(ResourceManager.getString(R.string.comment_empty));
		}

	}

	private class CommentLongClickListener implements View.OnLongClickListener {
		private final Bookmark mComment;

		public CommentLongClickListener(Bookmark comment) {
			mComment = comment;
		}

		@Override
		public boolean onLongClick(View v) {
			// Long-pressing someone else's comment opens a report dialog; own comments do nothing.
			// Returning false leaves the long press unconsumed.
			if (!mComment.belongsToMe()) {
				ReportDialog dialog = new ReportDialog(getBaseActivity(), mComment);
				dialog.show();
			}
			return false;
		}
	}

	private class DeleteCommentClickListener implements View.OnClickListener {

		private Bookmark mBookmark;

		public DeleteCommentClickListener(Bookmark comment) {
			mBookmark = comment;
		}

		@Override
		public void onClick(View v) {

			// On Yes, shows the shared progress dialog and deletes the comment;
			// mDeleteBookmarkBroadcastReceiver gets the result as a "BOOKMARK_DELETE" broadcast.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(ResourceManager.getString(R.string.comment_delete))
					.setMessage(ResourceManager.getString(R.string.comment_delete_confirm))
					.setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDialog = ProgressDialog.show(getActivity(), "",
									ResourceManager.getString(R.string.comment_delete_loading), true);
							mDialog.show();

							BookmarkManager.deleteSync(mBookmark);
							dialog.dismiss();
						}
					}).setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}

	}

	private BroadcastReceiver mDeleteInteractionBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mDialog.dismiss();
			// A missing "status" extra counts as failure and shows the error toast.
			if (intent.getBooleanExtra("status", false)) {
				getFragmentManager().popBackStack();
			} else {
				Toast.makeText(getActivity(), ResourceManager.getString(R.string.interaction_delete_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void showNotSentError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.comment_send_error_title))
				.setMessage(ResourceManager.getString(R.string.comment_send_error_content)).setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.comment_got_it), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private BroadcastReceiver mSendBookmarkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mDialog.dismiss();

			// The boolean extra with the same name as the action carries the outcome. Success
			// clears the box, hides the keyboard and rebuilds the list; failure shows
			// showNotSentError's dialog.
			if (intent.getBooleanExtra("BOOKMARK_CREATE", false)) {
				mCommentText.setText("");
				KeyboardResources.hideKeyboard(getActivity());
				mCommentText.clearFocus();
				configCommentsCardContent();
			} else {
				showNotSentError();
			}

		}
	};

	private BroadcastReceiver mBookmarkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same gate as configCommentsCard, so the rebuild never touches a card that was not
			// built.
			if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
				configCommentsCardContent();
			}
		}
	};

	private BroadcastReceiver mDeleteBookmarkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mDialog.dismiss();
			// A missing "BOOKMARK_DELETE" extra is treated as failure and shows the delete error
			// toast.
			if (intent.getBooleanExtra("BOOKMARK_DELETE", false)) {
				configCommentsCardContent();
			} else {
				Toast.makeText(getActivity(), ResourceManager.getString(R.string.comment_delete_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/*
	 * Information Card
	 */
	protected void configContentCard() {
		// The title and info text are hidden when empty. The info text gets clickable links,
		// unlimited lines and no ellipsis, so it always shows in full.
		TextView title = (TextView) mLinearLayoutInformation.findViewById(R.id.text1);

		if (!TextUtils.isEmpty(mInteraction.getName())) {
			title.setText(mInteraction.getName());
		} else {
			title.setVisibility(View.GONE);
		}

		TextView info = (TextView) mLinearLayoutInformation.findViewById(R.id.text2);

		if (!TextUtils.isEmpty(mInteraction.getInfo())) {

			info.setText(LinkUtils.Companion.withClickableLinks(mInteraction.getInfo()));
			info.setLinkTextColor(AppgradeApplication.listSectionColor);
			info.setMovementMethod(LinkMovementMethod.getInstance());
			info.setMaxLines(Integer.MAX_VALUE);
			info.setEllipsize(null);

		} else {
			info.setVisibility(View.GONE);
		}

		TextView date = (TextView) mLinearLayoutInformation.findViewById(R.id.date);

		// The publish date is in seconds and is hidden when zero or for "poll" interactions. The
		// 1000L keeps the product in long, so 1500000000 becomes 1500000000000 ms for
		// SimpleDateFormat.
		if (mInteraction.getPubDate() != 0 && !mInteraction.getType().equals("poll")) {
			SimpleDateFormat df = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale
					.getDefault());
			String formattedDate = df.format(mInteraction.getPubDate() * 1000L);

			date.setText(formattedDate);
		} else {
			date.setVisibility(View.GONE);
		}
	}

	/*
	 * Activity Controllers
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Online, it asks for this interaction's bookmarks and the results come back by broadcast.
		// Offline, it draws comments from local data under the usual gate and shows a fetch-error
		// toast.
		if (Reachability.isConnected()) {
			RequestsManager.getBookmarkByEntityId(mInteraction);
		} else {
			if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
				configCommentsCardContent();
			}

			Toast.makeText(getActivity(), ResourceManager.getString(R.string.comment_get_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers live only between onResume and onPause, so results that arrive while paused
		// are not delivered here.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteInteractionBroadcastReceiver,
				new IntentFilter(INTERACTION_DELETE));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendBookmarkBroadcastReceiver,
				new IntentFilter("BOOKMARK_CREATE"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteBookmarkBroadcastReceiver,
				new IntentFilter("BOOKMARK_DELETE"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBookmarkBroadcastReceiver,
				new IntentFilter("bookmark_updated_finished"));
	}

	@Override
	public void onPause() {
		// Hides the keyboard before the receivers are removed and the fragment is paused.
		KeyboardResources.hideKeyboard(getActivity());
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteInteractionBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendBookmarkBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteBookmarkBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBookmarkBroadcastReceiver);
		super.onPause();
	}
}
