/*
 * Wires a WebViewFragment to its inflated layout. bind finds six views by id, casts each one to
 * its field's type and stores it on the target. It also gives the reload, back and forward buttons
 * click handlers that call the fragment's matching methods. unbind clears the same six fields, so
 * the fields are only usable between a bind and the next unbind.
 */
package net.lanranor.appgrade.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BottomImageButton;

public class WebViewFragment$$ViewBinder<T extends net.lanranor.appgrade.webview.WebViewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails at once with the quoted field description
   * instead of leaving the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.navigation, "field 'mBottomBar'");
    target.mBottomBar = finder.castView(view, R.id.navigation, "field 'mBottomBar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.reload_button, "field 'mReloadButton' and method 'reloadButtonOnClickListener'");
    target.mReloadButton = finder.castView(view, R.id.reload_button, "field 'mReloadButton'");
    // The debouncing listener drops a click that arrives right after another one, so a quick
    // double tap runs the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.reloadButtonOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton' and method 'backButtonOnClickListener'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backButtonOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.forward_button, "field 'mForwardButton' and method 'forwardButtonOnClickListener'");
    target.mForwardButton = finder.castView(view, R.id.forward_button, "field 'mForwardButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.forwardButtonOnClickListener();
        }
      });
  }

  /**
   * Nulling every bound field releases the old views; none of these fields may be used again until
   * bind runs.
   */
  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mBottomBar = null;
    target.mWebView = null;
    target.mReloadButton = null;
    target.mBackButton = null;
    target.mForwardButton = null;
  }
}
