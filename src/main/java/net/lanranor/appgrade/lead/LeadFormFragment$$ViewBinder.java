/*
 * Wires the lead form's views into a LeadFormFragment and clears them again. bind looks up each
 * view by id in the source, casts it to the type of the matching field and stores it on the
 * target. The profile image and the save button also get click listeners that call the fragment's
 * photo and save handlers. unbind sets every field that bind filled back to null, so after it the
 * fragment's view fields read as null until the next bind.
 */
package net.lanranor.appgrade.lead;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

// Generated code from Butter Knife. Do not modify!
public class LeadFormFragment$$ViewBinder<T extends net.lanranor.appgrade.lead.LeadFormFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs one find-then-cast pair per field, in layout order. The finder resolves ids against
   * source, which for this fragment is the inflated root view passed to ButterKnife.bind(this,
   * rootView). Any id missing from that layout makes findRequiredView fail at once instead of
   * leaving a null field, and the quoted description names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lead_participant_title, "field 'mParticipantTitle'");
    // castView converts to the declared type of the field, for example ColoredTextView or
    // CardView, so a layout that puts a different widget class under the same id fails here with
    // the same description.
    target.mParticipantTitle = finder.castView(view, R.id.lead_participant_title, "field 'mParticipantTitle'");
    view = finder.findRequiredView(source, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    target.mQualificationTitle = finder.castView(view, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    view = finder.findRequiredView(source, R.id.lead_rating_title, "field 'mRatingTitle'");
    target.mRatingTitle = finder.castView(view, R.id.lead_rating_title, "field 'mRatingTitle'");
    view = finder.findRequiredView(source, R.id.lead_contact_title, "field 'mContactTitle'");
    target.mContactTitle = finder.castView(view, R.id.lead_contact_title, "field 'mContactTitle'");
    view = finder.findRequiredView(source, R.id.lead_about_card, "field 'mCardAbout'");
    target.mCardAbout = finder.castView(view, R.id.lead_about_card, "field 'mCardAbout'");
    view = finder.findRequiredView(source, R.id.lead_contact_card, "field 'mCardContact'");
    target.mCardContact = finder.castView(view, R.id.lead_contact_card, "field 'mCardContact'");
    view = finder.findRequiredView(source, R.id.lead_info_title, "field 'mInfoTitle'");
    target.mInfoTitle = finder.castView(view, R.id.lead_info_title, "field 'mInfoTitle'");
    // This description names both the field and the click handler because one lookup serves the
    // @Bind field and the @OnClick method; a missing view breaks both.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'mPhoto' and method 'setProfilePhotoOnClickListener'");
    target.mPhoto = finder.castView(view, R.id.profile_image, "field 'mPhoto'");
    // The listener is set on the local view, which is the same object just stored in mPhoto; the
    // DebouncingOnClickListener base suppresses a repeat click that arrives before the first has
    // been handled, and only then calls doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // target is captured from bind's final parameter, so the click always reaches the fragment
        // that was bound, and the clicked view p0 is ignored.
        @Override public void doClick(View p0) {
          target.setProfilePhotoOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.lead_name, "field 'mLeadName'");
    target.mLeadName = finder.castView(view, R.id.lead_name, "field 'mLeadName'");
    view = finder.findRequiredView(source, R.id.lead_credential, "field 'mLeadCredential'");
    target.mLeadCredential = finder.castView(view, R.id.lead_credential, "field 'mLeadCredential'");
    view = finder.findRequiredView(source, R.id.lead_credential_text, "field 'mLeadCredentialText'");
    target.mLeadCredentialText = finder.castView(view, R.id.lead_credential_text, "field 'mLeadCredentialText'");
    view = finder.findRequiredView(source, R.id.lead_credential_type, "field 'mLeadCredentialType'");
    target.mLeadCredentialType = finder.castView(view, R.id.lead_credential_type, "field 'mLeadCredentialType'");
    view = finder.findRequiredView(source, R.id.lead_credential_type_text, "field 'mLeadCredentialTypeText'");
    target.mLeadCredentialTypeText = finder.castView(view, R.id.lead_credential_type_text, "field 'mLeadCredentialTypeText'");
    view = finder.findRequiredView(source, R.id.lead_incomplete_profile_button, "field 'mLeadIncompleteProfileButton'");
    target.mLeadIncompleteProfileButton = finder.castView(view, R.id.lead_incomplete_profile_button, "field 'mLeadIncompleteProfileButton'");
    view = finder.findRequiredView(source, R.id.lead_description, "field 'mLeadDescription'");
    target.mLeadDescription = finder.castView(view, R.id.lead_description, "field 'mLeadDescription'");
    view = finder.findRequiredView(source, R.id.lead_company, "field 'mLeadCompany'");
    target.mLeadCompany = finder.castView(view, R.id.lead_company, "field 'mLeadCompany'");
    view = finder.findRequiredView(source, R.id.lead_job_title, "field 'mLeadJobTitle'");
    target.mLeadJobTitle = finder.castView(view, R.id.lead_job_title, "field 'mLeadJobTitle'");
    view = finder.findRequiredView(source, R.id.lead_phone, "field 'mLeadPhone'");
    target.mLeadPhone = finder.castView(view, R.id.lead_phone, "field 'mLeadPhone'");
    view = finder.findRequiredView(source, R.id.lead_email, "field 'mLeadEmail'");
    target.mLeadEmail = finder.castView(view, R.id.lead_email, "field 'mLeadEmail'");
    view = finder.findRequiredView(source, R.id.lead_city, "field 'mLeadCity'");
    target.mLeadCity = finder.castView(view, R.id.lead_city, "field 'mLeadCity'");
    view = finder.findRequiredView(source, R.id.lead_state, "field 'mLeadState'");
    target.mLeadState = finder.castView(view, R.id.lead_state, "field 'mLeadState'");
    view = finder.findRequiredView(source, R.id.lead_country, "field 'mLeadCountry'");
    target.mLeadCountry = finder.castView(view, R.id.lead_country, "field 'mLeadCountry'");
    view = finder.findRequiredView(source, R.id.lead_info, "field 'mLeadInfo'");
    target.mLeadInfo = finder.castView(view, R.id.lead_info, "field 'mLeadInfo'");
    // The save button gets the same debounced wiring; the fragment's saveLeadOnClickListener adds
    // its own one-second gate on top.
    view = finder.findRequiredView(source, R.id.save_lead, "field 'mLeadButtonSave' and method 'saveLeadOnClickListener'");
    target.mLeadButtonSave = finder.castView(view, R.id.save_lead, "field 'mLeadButtonSave'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.saveLeadOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.ratingBar, "field 'mRating'");
  }

  /**
   * Clears each of the 25 fields bind set, in the same order, so the fragment keeps no references
   * to the old view tree; the click listeners stay on the views themselves and are not removed
   * here.
   */
  @Override public void unbind(T target) {
    target.mParticipantTitle = null;
    target.mQualificationTitle = null;
    target.mRatingTitle = null;
    target.mContactTitle = null;
    target.mCardAbout = null;
    target.mCardContact = null;
    target.mInfoTitle = null;
    target.mPhoto = null;
    target.mLeadName = null;
    target.mLeadCredential = null;
    target.mLeadCredentialText = null;
    target.mLeadCredentialType = null;
    target.mLeadCredentialTypeText = null;
    target.mLeadIncompleteProfileButton = null;
    target.mLeadDescription = null;
    target.mLeadCompany = null;
    target.mLeadJobTitle = null;
    target.mLeadPhone = null;
    target.mLeadEmail = null;
    target.mLeadCity = null;
    target.mLeadState = null;
    target.mLeadCountry = null;
    target.mLeadInfo = null;
    target.mLeadButtonSave = null;
    target.mRating = null;
  }
}
