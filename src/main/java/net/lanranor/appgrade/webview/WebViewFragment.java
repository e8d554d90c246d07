/*
 * Shows web content inside a fragment, chosen by creation arguments that give the content, mode,
 * zoom and navigation options, and an analytics name. onCreate copies those arguments into fields,
 * and onCreateView binds the views and hands off to configureView. configureView applies the main
 * colour and the WebView settings, then loads the content according to the mode. It also installs
 * a chrome client that drives the progress display and a view client that updates the buttons,
 * zoom and reload state as pages finish. Every link tap goes through saveAnalytics, and a load
 * error while offline switches to a retry fragment.
 */
package net.lanranor.appgrade.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;

public class WebViewFragment extends ContentFragment {

	/**
	 * Read once when the class is initialised, so later changes to the application's colour are
	 * not seen here.
	 */
	private static final int MAIN_COLOR = AppgradeApplication.mainColor;

	/**
	 * Holds a URL in "url" mode, the body markup in "html" mode, and an asset path in "file" and
	 * "about_app" modes.
	 */
	private String mUrlOrBody;
	private String mTitle;
	private Boolean mHasZoomControls;
	private Boolean mHasNavigationControls;
	private String mMode;
	/**
	 * Set while the next finished page counts as the starting page; cleared after that page
	 * finishes and set again by later loads that have back history.
	 */
	private boolean isFirstScreen = true;
	private String mTrackName;

	@Bind(R.id.progressbar) ProgressBar mProgressBar;
	@Bind(R.id.navigation) LinearLayout mBottomBar;
	@Bind(R.id.webview) WebView mWebView;
	@Bind(R.id.reload_button) BottomImageButton mReloadButton;
	@Bind(R.id.back_button) BottomImageButton mBackButton;
	@Bind(R.id.forward_button) BottomImageButton mForwardButton;

	/**
	 * Uses the defaults: no zoom, no bottom navigation, "url" mode and the "webview" tracking
	 * name.
	 */
	public static WebViewFragment newInstance(String url, String title) {
		return newInstance(url, title, false, false, "url", "webview");
	}

	public static WebViewFragment newInstance(String url, String title, boolean hasZoomControls,
			boolean hasNavigationControls, String mode, String trackName) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("title", title);
		args.putBoolean("hasZoomControls", hasZoomControls);
		args.putBoolean("hasNavigationControls", hasNavigationControls);
		args.putString("mode", mode);
		args.putString("trackName", trackName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URL, mode and tracking name stay null, the title becomes empty and
		// both options are false.
		mUrlOrBody = (getArguments() != null ? getArguments().getString("url") : null);
		mTitle = (getArguments() != null ? getArguments().getString("title") : "");
		mHasZoomControls = getArguments() != null && getArguments().getBoolean("hasZoomControls");
		mHasNavigationControls = getArguments() != null && getArguments().getBoolean("hasNavigationControls");
		mMode = (getArguments() != null ? getArguments().getString("mode") : null);
		mTrackName = (getArguments() != null ? getArguments().getString("trackName") : null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, null);

		// Binding must come before configureView, which reads every bound view.
		ButterKnife.bind(this, view);

		getBaseActivity().setBannerBehavior(View.GONE);
		setTitle();
		configureView();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The tracking name is passed as all three page values.
		Analytics.trackPage(mTrackName, mTrackName, mTrackName);
	}

	@OnClick(R.id.reload_button)
	public void reloadButtonOnClickListener() {
		mWebView.reload();
	}

	@OnClick(R.id.back_button)
	public void backButtonOnClickListener() {
		mWebView.goBack();
	}

	@OnClick(R.id.forward_button)
	public void forwardButtonOnClickListener() {
		mWebView.goForward();
	}

	private void configureView() {
		mProgressBar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, PorterDuff.Mode.SRC_ATOP);
		mBottomBar.setBackgroundColor(MAIN_COLOR);

		enableHTML5AppCache(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// This is needed to allow HTTP content in HTTPS
		if (Build.VERSION.SDK_INT >= 21) {
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Zoom and navigation settings are applied before setContent starts loading, so the first
		// page loads with them in place.
		setZoomControls();
		setNavigationControls();
		setContent();

		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				try {
					// The bar is hidden with INVISIBLE rather than GONE; onPageStarted checks for
					// that state to tell that an earlier page got past 90 percent.
					if (progress > 90 && mProgressBar != null) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					// Scales the 0 to 100 page progress by 100, so 50 percent is passed on as
					// 5000; any exception here is only printed.
					getBaseActivity().setProgress(progress * 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new page reveals the bottom bar only after an earlier load hid the progress
				// bar, which can show the bar even after setNavigationControls removed it; zoom is
				// turned on once there is back history.
				if (mProgressBar.getVisibility() == View.INVISIBLE) {
					mBottomBar.setVisibility(View.VISIBLE);
					if (mWebView.canGoBack()) {
						enableZoomControls();
					}
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Button state is only updated while the fragment is visible.
				if (isVisible() && (view != null)) {
					mForwardButton.setEnabled(mWebView.canGoForward());
					mBackButton.setEnabled(mWebView.canGoBack());
					// The starting page applies the configured zoom; in "html" mode it also
					// removes the progress bar and disables reload.
					if (isFirstScreen()) {
						setZoomControls();
						if (mMode.equals("html")) {
							mProgressBar.setVisibility(View.GONE);
							disableReloadButton();
						}
						isFirstScreen = false;
					} else {
						// After the user has moved past the starting page, zoom and reload are
						// turned on and the flag is set again, though isFirstScreen() stays false
						// while back history exists.
						if (mWebView.canGoBack()) {
						isFirstScreen = true;
						enableZoomControls();
						enableReloadButton();
						}
					}
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Acts only when no connection is reported; other load errors are left to the
				// WebView.
				if (isVisible() && (view != null) && (!Reachability.isConnected())) {
					mWebView.stopLoading();
					// For these two tracking names the current back stack entry is popped before
					// the retry fragment is shown.
					if (mTrackName.equals("Custom Item") || mTrackName.equals("Image")){
						getFragmentManager().popBackStack();	
					}
					getBaseActivity().switchContent(TryConnectionFragment.newInstance(mTitle, mUrlOrBody));
				}
			}

			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// The load waits on the user's choice: Yes proceeds only while the fragment is
				// still visible, and Cancel always cancels. When the fragment is not visible, no
				// dialog is shown and the handler is not called.
				if (isVisible() && (view != null)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(ResourceManager.getString(R.string.ssl_security_alert_title));
					alertDialogBuilder.setMessage(ResourceManager.getString(R.string.ssl_security_alert_description));
					alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (isVisible() && handler != null) {
								handler.proceed();
							}
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							handler.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
			
			// True only for the starting page: there is no back history and the flag is still set.
			private boolean isFirstScreen() {
				return !mWebView.canGoBack() && isFirstScreen;
			}
			
			private void disableReloadButton() {
				if (mReloadButton != null) {
					mReloadButton.setEnabled(false);
				}
			}

			private void enableReloadButton() {
				if (mReloadButton != null) {
					mReloadButton.setEnabled(true);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				saveAnalytics(view, url);
				// Returning true keeps the WebView from loading the link by itself; saveAnalytics
				// decides how the link is handled.
				return true;

			}
		});
	}

	private void setContent() {
		// "html" and "file" both go through loadHtml, "about_app" swaps in its own stylesheet, and
		// any other mode loads nothing.
		if (mMode.equals("html")) {
			loadHtml(mUrlOrBody);
		} else if (mMode.equals("url")) {
			loadUrl(mUrlOrBody);
		} else if (mMode.equals("file")) {
			loadHtml(getFile());
		} else if (mMode.equals("about_app")) {
			loadHtml(getFile(), "styles_about.css");
		}

	}

	private void loadUrl(String url) {
		// Cached copies are used when present, even if expired, and the network is used only when
		// there is no cached copy.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(url);
	}

	private void loadHtml(String body) {
		loadHtml(body, null);
	}

	private void loadHtml(String body, String cssFileName) {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The stylesheet is inlined into a style element and the body is inserted as given; no
		// base URL is supplied.
		String htmlCode = String.format(
				"<html><head><style type=\"text/css\">%1$s</style></head><body>%2$s</body></html>",
				getStyles(cssFileName), body);
		mWebView.loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null);
	}

	private void saveAnalytics(WebView view, String cleanedUrl) {
		// The label starts as the title and the link joined with no separator.
		String label = mTitle + cleanedUrl;
		// mailto and tel links go to an ACTION_VIEW intent and the current page reloads; any other
		// link is loaded into this WebView.
		if (cleanedUrl.startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(cleanedUrl));
			getBaseActivity().startActivity(intent);
			view.reload();
			label = "Email";
		} else if (cleanedUrl.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(cleanedUrl));
			getBaseActivity().startActivity(intent);
			view.reload();
			label = "Phone";
		} else {
			view.loadUrl(cleanedUrl);
		}
		String action = "Links";
		// For this tracking name the action changes, and a label still equal to the bare title is
		// reported as "Site".
		if (mTrackName.equals("Info About lanraNor")) {
			action = "lanraNor";
			if (label.equals(mTitle)) {
				label = "Site";
			}
		}

		// Events are always sent under the "Information" screen name, whatever this fragment
		// shows.
		AppgradeApplication.getTracker().setScreenName("Information");
		AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder().setAction(action).setLabel(label).build());
	}

	private void setNavigationControls() {
		// The bottom bar is only ever hidden here; onPageStarted may show it again later.
		if (!mHasNavigationControls) {
			removeNavigationControls();
		}
	}

	private void setZoomControls() {
		if (mHasZoomControls) {
			enableZoomControls();
		} else {
			disableZoomControl();
		}
	}

	private void setTitle() {
		getBaseActivity().configureActionBar(mTitle);
	}

	private void removeNavigationControls() {
		mBottomBar.setVisibility(View.GONE);
	}

	private void enableZoomControls() {
		// Pinch zoom is enabled while the on-screen zoom buttons stay hidden; the wide viewport
		// with overview mode opens pages zoomed out to fit their width.
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
	}

	private void disableZoomControl() {
		// The display-zoom-controls setting is left as it was.
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setSupportZoom(false);
	}

	private void enableHTML5AppCache(WebView webView) {
		webView.getSettings().setDomStorageEnabled(true);
		// The application cache is kept in the app's cache directory.
		String cacheDirectory = getBaseActivity().getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(cacheDirectory);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused with the fragment and resumed in onResume, and the keyboard is
		// hidden on the way out.
		mWebView.onPause();
		KeyboardResources.hideKeyboard(getBaseActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected String getPageName() {
		// Returns the same name that onActivityCreated sends as the tracked page.
		return mTrackName;
	}

	private String getStyles(String fileName) {
		StringBuilder buf = new StringBuilder();
		try {
			// Falls back to the default stylesheet asset when no file name is given; a failed read
			// is rethrown as a RuntimeException.
			String path = "default_styles.css";
			if (fileName != null) {
				path = fileName;
			}
			InputStream inputStream = getActivity().getAssets().open(path);
			// The buffer is sized by available(), and the bytes are decoded with the platform
			// default charset.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			buf.append(new String(buffer));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		String styleSheet = buf.toString();
		// Each placeholder becomes a resource colour; the highlight variants insert 66 after the
		// hash, so #336699 becomes #66336699.
		styleSheet = styleSheet.replaceAll("%ACCENT_COLOR%", getHexColor(R.color.list_section_color));
		styleSheet = styleSheet.replaceAll("%ACCENT_COLOR_HIGHLIGHT%", getHexColor(R.color.list_section_color).replace("#", "#66"));
		styleSheet = styleSheet.replaceAll("%BUTTON_COLOR%", getHexColor(R.color.button_color));
		styleSheet = styleSheet.replaceAll("%BUTTON_COLOR_HIGHLIGHT%", getHexColor(R.color.list_section_color).replace("#", "#66"));
		return styleSheet;
	}

	private String getHexColor(int colResId) {
		// Dropping the first two hex digits removes the alpha byte: 0xFF336699 gives ff336699,
		// then #336699.
		return "#" + Integer.toHexString(ResourceManager.getColor(colResId)).substring(2);
	}

	private String getFile() {
		StringBuilder buf = new StringBuilder();
		try {
			// The stored URL-or-body value is used as the asset path; a failed read is rethrown as
			// a RuntimeException.
			InputStream inputStream = getActivity().getAssets().open(mUrlOrBody);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			buf.append(new String(buffer));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return buf.toString();
	}
}
