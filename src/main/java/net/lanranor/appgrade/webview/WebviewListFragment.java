/*
 * Shows the stored webview items of one type, either as a searchable list or by opening the item
 * directly when there is exactly one item and no search is active. newInstance stores the type in
 * the fragment arguments, and onCreateView reads it back. onActivityCreated then calls
 * configureList, which queries the database with the type and the current search text. Typing in
 * the action bar search updates mSearch and calls update, which runs configureList again. Every
 * item is opened through switchToWebviewFragment, and for the person_webview type the <%tag%>
 * placeholders are first filled with the current participant's data.
 */
package net.lanranor.appgrade.webview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class WebviewListFragment extends ListFragment {

	/**
	 * Argument key under which newInstance stores the webview type for onCreateView to read back.
	 */
	private static final String WEBVIEW_TYPE = "webview_type";

	/**
	 * Normalized search text; empty means no filter, and only while it is empty can a single
	 * result be opened directly.
	 */
	private String 	mSearch = "";

	/**
	 * Set by configureList; the search listener checks it for null so that no query runs before
	 * the first list is built.
	 */
	private AppgradeDatabase mDatabase;
	
	/**
	 * The type goes in the arguments bundle rather than a field so that it is still there when the
	 * system recreates the fragment from its arguments.
	 */
	public static ContentFragment newInstance(String webviewType) {
		
		WebviewListFragment fragment = new WebviewListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString(WEBVIEW_TYPE, webviewType);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	public WebviewListFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().setBannerBehavior(0);
		setHasOptionsMenu(true);
		// mListEntity and mListType are inherited fields; mListType must be set here, before
		// onActivityCreated, because configureList and the title lookup both read it.
		mListEntity = "webview";
		mListType = getArguments().getString(WEBVIEW_TYPE);
		getBaseActivity().configureActionBar(ResourceManager.getTitle(mListType));
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pull-to-refresh is turned off; the list is rebuilt only through configureList.
		mSwipeRefreshLayout.setEnabled(false);
		configureList();
	}

	private void configureList(){
		
		mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveWebviewByType(mListType, mSearch);
		createListView(cursor);
		
	}
	
	private void createListView(Cursor cursor){
		
		// Example: a type with one stored row and an empty search opens that row at once; with a
		// search text, the same single row is shown as a one-line list instead.
		boolean onlyOneWebview = cursor.getCount() == 1 && mSearch.equals("");
		
		if (onlyOneWebview){

			cursor.moveToFirst();
			String htmlOrUrl = cursor.getString(cursor.getColumnIndex("info"));
			
			if ( mListType.equals("person_webview")){
				htmlOrUrl = parsePersonWebview(htmlOrUrl);
			}

			String mode = cursor.getString(cursor.getColumnIndex("mode"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			
			createSingleWebView(mode, name, htmlOrUrl);
			
		}else{
			
			showList(cursor);
			
		}
	}
	
	// Replaces the first <%tag%> with the participant's data and recurses until no tag is left
	private String parsePersonWebview( String htmlOrUrl){
		
		String result = htmlOrUrl;
		
		// The participant's data is loaded again on every recursive pass, once per placeholder.
		Person person = Person.retrieveSimpleData(User.getParticipantId(), AppgradeApplication.getCurrentEventSlug());
			
			try {
				
				// Only the first "<%" and the first "%>" are paired, and the text between them is
				// the tag; String.replace then swaps every occurrence of that tag in one pass.
				int indexStart = result.indexOf("<%");
				int indexEnd = result.indexOf("%>");
				
				// When no placeholder is left, both indexes are -1 and substring(1, -1) throws
				// StringIndexOutOfBoundsException, which the catch below turns into the end of the
				// recursion. Example: "a<%id%>b" for participant 42 becomes "a42b", and the next
				// call throws here and returns "a42b".
				String indexSubstring = result.substring(indexStart + 2, indexEnd); 
				
				switch (indexSubstring) {
					
					case "premium":
						result = result.replace("<%" + indexSubstring + "%>", String.valueOf(person.getPremium()));
						break;
							
					case "apid":
						result = result.replace("<%" + indexSubstring + "%>", person.getApid());
						break;
							
					case "email":
						result = result.replace("<%" + indexSubstring + "%>", person.getMail());
						break;
							
					case "name":
						result = result.replace("<%" + indexSubstring + "%>", person.getName());
						break;
							
					case "team":
						result = result.replace("<%" + indexSubstring + "%>", String.valueOf(person.getTeam()));
						break;
							
					case "id":
						result = result.replace("<%" + indexSubstring + "%>", String.valueOf(User.getParticipantId()));
						break;
									
					case "phone":
						result = result.replace("<%" + indexSubstring + "%>", person.getPhone());
						break;
							
					case "company":
						result = result.replace("<%" + indexSubstring + "%>", person.getCompanyName());
						break;
							
					case "type":
						result = result.replace("<%" + indexSubstring + "%>", person.getType());
						break;
							
					case "job_title":
						result = result.replace("<%" + indexSubstring + "%>", person.getJobTitle());
						break;
							
					case "credential_id":
						result = result.replace("<%" + indexSubstring + "%>", person.getCredentialId());
						break;
					
					// An unknown tag stops all further replacement, so any placeholders after it
					// stay in the text as written.
					default:
						return result;
					
				}
				
				return parsePersonWebview(result);
				
			}
			catch (StringIndexOutOfBoundsException e){
			}
			
			return result;

	}
	
	private void createSingleWebView(String mode, String name, String htmlOrUrl){
		
		getFragmentManager().popBackStack();
		switchToWebviewFragment(mode, htmlOrUrl, name);
		
		
	}
	
	private void showList(Cursor cursor){
		
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);

		// The selector and divider are hidden first and restored only when rows exist, so the
		// empty state shows neither.
		Drawable originalSelector = mListView.getSelector();
		mListView.setDividerHeight(0);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDrawSelectorOnTop(false);

		if (cursor.getCount() > 0) {
			
			mListView.setSelector(originalSelector);
			mListView.setDividerHeight(1);
			mListView.setDrawSelectorOnTop(true);
			
			// In bindView, mFrom holds the cursor column indexes of "name" and "icon" in that
			// order; only the text view is mapped here because the icon is bound by hand.
			SimpleCursorAdapter mCursorAdapter = new SimpleCursorAdapter(
				getActivity(),
				R.layout.cell_image_text, 
				cursor,
				new String[] { "name", "icon" }, 
				new int[] { R.id.text1 }, 
				android.widget.CursorAdapter.FLAG_AUTO_REQUERY) {

				@Override
				public void bindView(View convertView, Context context, Cursor cursor) {
					// The cell's root view is used directly as the TextView, so
					// R.layout.cell_image_text must have a TextView as its root.
					TextView text = (TextView) convertView;
					// getResourceIdByName turns the icon column into an "icon_" drawable id; a
					// result of 0 means there is no such drawable, and no icon is set.
					int resourceString = getResourceIdByName(cursor.getString(mFrom[1]), "drawable");
					text.setText(cursor.getString(mFrom[0]));
					if (resourceString != 0) {
						text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resourceString), null, null, null);
						BitmapUtils.tintCompoundDrawables(text, R.color.list_section_color);
					}
				}
			};

			mListView.setAdapter(mCursorAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// id is the row id the cursor adapter reports for the clicked position, so the
					// full row is loaded again by that id.
					Cursor cursor = mDatabase.retrieveWebviewById(id);
					cursor.moveToFirst();
					String htmlOrUrl = cursor.getString(cursor.getColumnIndex("info"));

					String mode = cursor.getString(cursor.getColumnIndex("mode"));
					
					if ( mListType.equals("person_webview")){
						htmlOrUrl = parsePersonWebview(htmlOrUrl);
					}
					
					String name = cursor.getString(cursor.getColumnIndex("name"));

					switchToWebviewFragment(mode, htmlOrUrl, name);
				}
			});

		} else {
			// Passes true when a search text is set and false when the type has no rows at all.
			showEmptyView(!TextUtils.isEmpty(mSearch));
		}
	
		
	}
	
	private void switchToWebviewFragment(String mode, String htmlOrUrl, String name){
		
		WebViewFragment webViewFragment;
		
		// Only the "html" mode passes false as the third argument to WebViewFragment.newInstance;
		// every other mode passes true.
		if (mode.equals("html")){
			
			webViewFragment = WebViewFragment.newInstance(htmlOrUrl, name, false, false, mode, "Custom Item");

		}else{
			
			webViewFragment = WebViewFragment.newInstance(htmlOrUrl, name, true, false, mode, "Custom Item");

		}
		
		KeyboardResources.hideKeyboard(getActivity());
		getBaseActivity().switchContent(webViewFragment);
		
	}

	/**
	 * getIdentifier looks up "icon_" plus the name in the app's own package and returns 0 when
	 * nothing matches; for example, the icon "map" resolves to the drawable icon_map.
	 */
	private int getResourceIdByName(String resourceName, String resourceType) {
		String className = getActivity().getPackageName();
		String name = "icon_" + resourceName;
		return getActivity().getResources().getIdentifier(name, resourceType, className);
	}

	@Override
	protected String getPageName() {
		return "Custom Menu Item " + mListType;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		// When the menu is rebuilt, the stored search text is put back into the expanded
		// SearchView without submitting it, and focus is cleared so the keyboard does not open.
		if (!TextUtils.isEmpty(mSearch)) {
			searchView.setQuery(mSearch, false);
			searchView.setIconified(false);
			searchView.clearFocus();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_entity_webview, menu);
		configureActionBarSearch(menu);
	}
	
	// ==================================
	// SETUP ACTION BAR SEARCH
	// ==================================
	private void configureActionBarSearch(Menu menu) {

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				KeyboardResources.hideKeyboard(getActivity());
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change reruns the database query with the normalized text; returning false
				// leaves the SearchView's default handling in place.
				mSearch = StringNormalizer.normalize(newText);
				if (mDatabase != null)
					update();
				return false;
			}
		});
	}

	@Override
	protected void update() {
		configureList();
	}

}
