/*
 * Connects ContainerHomeFragment to its layout. bind looks up each required view by id under
 * source, casts it to the field's type and stores it on the target. For clickable ids it also
 * installs a listener that forwards to one of the fragment's handler methods. unbind later clears
 * the stored view fields, so bind must run before the fragment touches any of them, and after
 * unbind they are null again.
 */
package net.lanranor.appgrade.container;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class ContainerHomeFragment$$ViewBinder<T extends ContainerHomeFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws if an id is absent under source, and the quoted text names the field
     * or method in that error. castView likewise fails if the view is not of the field's type, so
     * a layout missing any of these ids, or holding the wrong view type, stops binding at the
     * first one.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.container_home_header, "field 'mContainerHomeHeader'");
        target.mContainerHomeHeader = finder.castView(view, R.id.container_home_header, "field 'mContainerHomeHeader'");
        view = finder.findRequiredView(source, R.id.container_header_passcode, "field 'mContainerHeaderEventPasscode'");
        target.mContainerHeaderEventPasscode = finder.castView(view, R.id.container_header_passcode, "field 'mContainerHeaderEventPasscode'");
        view = finder.findRequiredView(source, R.id.container_header_description, "field 'mContainerHeaderDescription'");
        target.mContainerHeaderDescription = finder.castView(view, R.id.container_header_description, "field 'mContainerHeaderDescription'");
        view = finder.findRequiredView(source, R.id.container_register_link, "field 'mContainerRegisterLink' and method 'openLogin'");
        target.mContainerRegisterLink = finder.castView(view, R.id.container_register_link, "field 'mContainerRegisterLink'");
        // DebouncingOnClickListener drops a click that follows too closely on the previous one, so
        // a rapid double tap calls openLogin once. Each listener captures target, so it keeps
        // calling this fragment instance even after unbind.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.openLogin();
            }
        });
        view = finder.findRequiredView(source, R.id.container_register_link_description, "field 'mContainerRegisterLinkDescription'");
        target.mContainerRegisterLinkDescription = finder.castView(view, R.id.container_register_link_description, "field 'mContainerRegisterLinkDescription'");
        // The field is declared as a plain View, so no cast step is needed here.
        view = finder.findRequiredView(source, R.id.upcoming_events_layout, "field 'mUpcomingEventsLayout'");
        target.mUpcomingEventsLayout = view;
        view = finder.findRequiredView(source, R.id.container_footer_title, "field 'mContainerFooterTitle'");
        target.mContainerFooterTitle = finder.castView(view, R.id.container_footer_title, "field 'mContainerFooterTitle'");
        // The cancel button gets both a field and a click handler that resets the search header,
        // with the same debounce as the other listeners.
        view = finder.findRequiredView(source, R.id.container_cancel_button, "field 'mContainerCancelButton' and method 'cancelSearchEvent'");
        target.mContainerCancelButton = finder.castView(view, R.id.container_cancel_button, "field 'mContainerCancelButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.cancelSearchEvent();
            }
        });
        view = finder.findRequiredView(source, R.id.container_footer_link, "field 'mContainerFooterLink' and method 'openAboutApp'");
        target.mContainerFooterLink = finder.castView(view, R.id.container_footer_link, "field 'mContainerFooterLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.openAboutApp();
            }
        });
        view = finder.findRequiredView(source, R.id.container_lock_icon, "field 'mContainerLockIcon'");
        target.mContainerLockIcon = finder.castView(view, R.id.container_lock_icon, "field 'mContainerLockIcon'");
        // Tapping the QR icon starts the barcode scan through searchEventByQRCode. The search icon
        // and the arrow below route to the event list and to the typed-code lookup.
        view = finder.findRequiredView(source, R.id.home_container_qrcode, "field 'mContainerQrcode' and method 'searchEventByQRCode'");
        target.mContainerQrcode = finder.castView(view, R.id.home_container_qrcode, "field 'mContainerQrcode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.searchEventByQRCode();
            }
        });
        view = finder.findRequiredView(source, R.id.home_container_search, "field 'mContainerSearch' and method 'openEventList'");
        target.mContainerSearch = finder.castView(view, R.id.home_container_search, "field 'mContainerSearch'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.openEventList();
            }
        });
        view = finder.findRequiredView(source, R.id.container_search_arrow, "field 'mSearchArrowButton' and method 'searchArrowButton'");
        target.mSearchArrowButton = finder.castView(view, R.id.container_search_arrow, "field 'mSearchArrowButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.searchArrowButton();
            }
        });
        // This container is bound only for its click, which moves focus to the passcode field. No
        // field keeps it, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.container_linear_layout, "method 'setTextViewFocus'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.setTextViewFocus();
            }
        });
    }

    /**
     * Nulls each of the 13 view fields assigned in bind so the fragment stops holding its views.
     * The click listeners set in bind stay on those views.
     */
    @Override public void unbind(T target) {
        target.mContainerHomeHeader = null;
        target.mContainerHeaderEventPasscode = null;
        target.mContainerHeaderDescription = null;
        target.mContainerRegisterLink = null;
        target.mContainerRegisterLinkDescription = null;
        target.mUpcomingEventsLayout = null;
        target.mContainerFooterTitle = null;
        target.mContainerCancelButton = null;
        target.mContainerFooterLink = null;
        target.mContainerLockIcon = null;
        target.mContainerQrcode = null;
        target.mContainerSearch = null;
        target.mSearchArrowButton = null;
    }
}
