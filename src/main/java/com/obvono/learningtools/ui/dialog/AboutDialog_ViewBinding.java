/*
 * Binds the about dialog's views to its fields and routes their clicks to its handler methods. The
 * constructor looks up each view in the inflated layout and stores nine of them in the dialog's
 * text fields. It attaches a debounced click listener to every looked-up view, each calling the
 * matching handler, and the device brand view also gets a long-click listener. Every view with a
 * listener is also kept in a field of this object so unbind can detach it later. unbind may run
 * only once after the constructor; it clears the dialog's fields, every listener and this object's
 * own references.
 */
package com.obvono.learningtools.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Holds the dialog between binding and unbinding; a null target marks the binding as already
 * unbound.
 */
public class AboutDialog_ViewBinding implements Unbinder {
  public AboutDialog target;

  /**
   * Views kept so unbind can remove their listeners; most are the same objects written into the
   * dialog's fields, while the share and close buttons are views the dialog never stores.
   */
  public View webSiteLink;
  public View admissionsBlogLink;
  public View classroomLink;
  public View privacyLink;
  public View termsLink;
  public View licensesLink;
  public View contactUsLink;
  public View reportCopyrightLink;
  public View deviceBrandView;
  public View shareToFriendsButton;
  public View closeButton;

  public AboutDialog_ViewBinding(final AboutDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the description string names the
    // field and method in that error, so a missing id fails at bind time rather than on first
    // click.
    view = Utils.findRequiredView(source, R.id.link_varsity_tutors, "field 'webSite' and method 'onVTLinkClicked'");
    // castView checks that the view is a TextView and fails with the field description otherwise.
    target.webSite = Utils.castView(view, R.id.link_varsity_tutors, "field 'webSite'", TextView.class);
    webSiteLink = view;
    // The debouncing listener drops further clicks until it re-enables itself, so a quick double
    // tap calls the handler once; the anonymous class captures target, which is why unbind must
    // detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVTLinkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_admissions_blog, "field 'admissionsBlog' and method 'onAdmissionsBlogClicked'");
    target.admissionsBlog = Utils.castView(view, R.id.link_admissions_blog, "field 'admissionsBlog'", TextView.class);
    admissionsBlogLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAdmissionsBlogClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_classroom_assesment, "field 'classroom' and method 'onClassroomClicked'");
    target.classroom = Utils.castView(view, R.id.link_classroom_assesment, "field 'classroom'", TextView.class);
    classroomLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClassroomClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_privacy_policy, "field 'privacy' and method 'onPrivacyPolicyClicked'");
    target.privacy = Utils.castView(view, R.id.link_privacy_policy, "field 'privacy'", TextView.class);
    privacyLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPrivacyPolicyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_terms_of_use, "field 'terms' and method 'onTermsOfUseClicked'");
    target.terms = Utils.castView(view, R.id.link_terms_of_use, "field 'terms'", TextView.class);
    termsLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTermsOfUseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_licenses, "field 'licenses' and method 'onLicensesClicked'");
    target.licenses = Utils.castView(view, R.id.link_licenses, "field 'licenses'", TextView.class);
    licensesLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLicensesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us, "field 'contactUs' and method 'onContactUsClicked'");
    target.contactUs = Utils.castView(view, R.id.contact_us, "field 'contactUs'", TextView.class);
    contactUsLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onContactUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_copyright, "field 'reportCopyright' and method 'onReportCopyrightClicked'");
    target.reportCopyright = Utils.castView(view, R.id.report_copyright, "field 'reportCopyright'", TextView.class);
    reportCopyrightLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onReportCopyrightClicked();
      }
    });
    // This view alone carries two handlers, so its description lists both methods.
    view = Utils.findRequiredView(source, R.id.device_brand, "field 'deviceBrand', method 'onDeviceBrandClicked', and method 'onDeviceBrandLongClicked'");
    target.deviceBrand = Utils.castView(view, R.id.device_brand, "field 'deviceBrand'", TextView.class);
    deviceBrandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeviceBrandClicked();
      }
    });
    // A plain long-click listener, not debounced; the handler's boolean goes back to Android, and
    // true consumes the press so the click handler does not also run on release.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(final View clickedView) {
        return target.onDeviceBrandLongClicked();
      }
    });
    // The share and close buttons only have click handlers, so nothing is cast or stored in the
    // dialog for them.
    view = Utils.findRequiredView(source, R.id.share_to_friends, "method 'onShareToFriendsClicked'");
    shareToFriendsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareToFriendsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AboutDialog target = this.target;
    // A second call fails here with a clear message, before the listener fields already nulled by
    // the first call could be dereferenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes this binding read as unbound from this point on.
    this.target = null;
    target.webSite = null;
    target.admissionsBlog = null;
    target.classroom = null;
    target.privacy = null;
    target.terms = null;
    target.licenses = null;
    target.contactUs = null;
    target.reportCopyright = null;
    target.deviceBrand = null;
    // Removing each listener breaks the link from the view tree back to the dialog that the
    // captured target would otherwise keep.
    webSiteLink.setOnClickListener(null);
    webSiteLink = null;
    admissionsBlogLink.setOnClickListener(null);
    admissionsBlogLink = null;
    classroomLink.setOnClickListener(null);
    classroomLink = null;
    privacyLink.setOnClickListener(null);
    privacyLink = null;
    termsLink.setOnClickListener(null);
    termsLink = null;
    licensesLink.setOnClickListener(null);
    licensesLink = null;
    contactUsLink.setOnClickListener(null);
    contactUsLink = null;
    reportCopyrightLink.setOnClickListener(null);
    reportCopyrightLink = null;
    deviceBrandView.setOnClickListener(null);
    // This view needs both its click and its long-click listener cleared.
    deviceBrandView.setOnLongClickListener(null);
    deviceBrandView = null;
    shareToFriendsButton.setOnClickListener(null);
    shareToFriendsButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
