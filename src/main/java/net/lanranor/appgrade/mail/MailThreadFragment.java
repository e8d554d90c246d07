/*
 * Shows one mail thread, picked by the parent id stored in the fragment arguments. Each time the
 * view is built, onCreateView loads the thread's mails, participant ids and joined names, sets the
 * action bar and header text from the first mail's type, lists the mails scrolled to the last one,
 * and records a read bookmark. The options menu and both click handlers read the fields filled
 * there, and every use of the first mail expects the thread to hold at least one mail.
 */
package net.lanranor.appgrade.mail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Mail;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;

public class MailThreadFragment extends ContentFragment {

	private static final String PARENT_ID = "parent_id";
	private static final String EVENT_SLUG = "event_slug";
	
	@Bind(R.id.mail_layout_header) LinearLayout mHeader;
	@Bind(R.id.mail_header_person_list_label) TextView mHeaderTitle;
	@Bind(R.id.mail_header_person_list) TextView mHeaderPersonList;
	@Bind(R.id.mail_header_add_person) ImageView mHeaderIconMeeting;
	@Bind(R.id.recycler_view) RecyclerView mRecyclerList;
	@Bind(R.id.mail_thread_new_message_text) TextView mNewMessageTextView;
	@Bind(R.id.mail_thread_new_message_icon) ColoredImageView mNewMessageIconView;
	
	/**
	 * Participant ids of the thread, handed to both the new message screen and the participant
	 * list.
	 */
	private long[] mPersonsId;
	private String mPersonsName = "";
	/**
	 * Taken once at construction and used only for the participant names; the other thread queries
	 * ask for the slug again each time.
	 */
	private String mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
	private List<Mail> mMails;
	private long mParentId;
	
	@OnClick(R.id.mail_thread_new_message_card)
	public void sendNewMessage() {
		// The first mail's name and type are passed along as the subject and kind of the new
		// message.
		getBaseActivity().switchContent(NewMessageFragment.newInstance(mPersonsId, mPersonsName, mParentId, mMails.get(0).getName(), mMails.get(0).getType()));
	}
	
	@OnClick(R.id.mail_header_add_person)
	public void showParticipantList() {
		PersonListFragment listFragment = PersonListFragment.newInstance("participant");
		listFragment.setPersonIds(mPersonsId);
		getBaseActivity().switchContent(listFragment);
	}
	
	/**
	 * Keeping the parent id in the arguments bundle lets onCreate read it back, including when the
	 * system re-creates the fragment.
	 */
	public static MailThreadFragment newInstance(long parentId) {
		MailThreadFragment f = new MailThreadFragment();
		Bundle b = new Bundle();
		b.putLong(PARENT_ID, parentId);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParentId = getArguments().getLong(PARENT_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Tells the system that the fragment has an options menu
		setHasOptionsMenu(true);
		
		mMails = Mail.retrieveThread(mParentId, AppgradeApplication.getEventSlugWithUnifiedLogin());
		mPersonsId = Mail.retrievePersonsIdInThread(mParentId, AppgradeApplication.getEventSlugWithUnifiedLogin());
		getPersonsName();
		// A match thread gets a title formatted with the app event slug; every other type shows
		// the generic message title.
		if (mMails.get(0).getType().equals("match")) {
			getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_match_title, AppgradeApplication.getAppEventSlug()));	
		} else {
			getBaseActivity().configureActionBar(ResourceManager.getString(R.string.message));
		}
		
		View view = inflater.inflate(R.layout.fragment_mail_thread, container, false);
		ButterKnife.bind(this, view);
		
		MailThreadAdapter adapter = new MailThreadAdapter(getBaseActivity(), mMails);
		mRecyclerList.setLayoutManager(new LinearLayoutManager(mRecyclerList.getContext()));
		mRecyclerList.setAdapter(adapter);
		// Starts at the last mail, so with three mails the list opens at position 2.
		mRecyclerList.scrollToPosition(mMails.size() - 1);
		
		mHeader.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
		// The header title depends on the first mail: a meeting puts the prefix before its name, a
		// match shows the formatted description, and any other type shows the name alone.
		if (mMails.get(0).getType().equals("meeting"))
			mHeaderTitle.setText(ResourceManager.getString(R.string.mail_meeting_prefix) + " " + mMails.get(0).getName());
		else if (mMails.get(0).getType().equals("match"))
			mHeaderTitle.setText(ResourceManager.getString(R.string.mail_match_description, AppgradeApplication.getAppEventSlug()));
		else
			mHeaderTitle.setText(mMails.get(0).getName());
		mNewMessageTextView.setHint(ResourceManager.getString(R.string.mail_description_hint));
		mHeaderPersonList.setText(mPersonsName);
		mHeaderIconMeeting.setImageDrawable(getResources().getDrawable(R.drawable.icon_organization));
		
		markThreadAsRead();
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_menu_mail, menu);
		
		// The report item is made visible only when the first mail was not written by the current
		// user.
		if(!mMails.get(0).belongsToMe())
		{
			MenuItem moreMenuItem = menu.findItem(R.id.menu_report);
			moreMenuItem.setVisible(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ((item.getItemId() == R.id.menu_report))
		{
			new ReportDialog(getBaseActivity(), mMails.get(0)).show();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void markThreadAsRead() {
		// Dividing milliseconds by 1000 gives whole Unix seconds, so 5999 ms becomes 5.
		long unixTime = Calendar.getInstance().getTimeInMillis() / 1000L;
		// Runs each time the view is built; the thread's stored "read" bookmark is updated.
		BookmarkManager.saveActionAsync(Mail.retrieveData(mParentId), "read", "", unixTime, 1);
	}
	
	/**
	 * Joins the thread's participant names with commas into mPersonsName, resetting it first so
	 * that a rebuilt view does not append to the old names.
	 */
	private void getPersonsName() {
		mPersonsName = "";
		List<String> arrayNames = Mail.retrievePersonsNameInThread(mParentId, mEventSlug);
		for (String name : arrayNames) 
			mPersonsName += name + ", ";
		// Cuts the trailing ", " left by the loop, so names "Ana" and "Bo" give "Ana, Bo". An
		// empty list leaves the name string empty.
		if (!arrayNames.isEmpty())
			mPersonsName = mPersonsName.substring(0, mPersonsName.length()-2);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Hides the banner each time the thread comes to the foreground.
		getBaseActivity().setBannerBehavior(LinearLayout.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
