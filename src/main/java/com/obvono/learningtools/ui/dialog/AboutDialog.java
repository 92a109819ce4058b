/*
 * Shows the About dialog: a title with the app name and version, a line of device details,
 * external links, license notices, a share action and two feedback actions, recording an analytics
 * event when the dialog is created and when each link is tapped. The feedback actions open
 * SendFeedbackDialog with arguments built from the current session. The device line is also a
 * hidden debug trigger: ten or more taps followed by a long press arm it and turn the text red.
 * Once armed, the close button throws a RuntimeException instead of dismissing, and another long
 * press disarms it. The instance is retained across configuration changes, and the bindings made
 * in onCreateView are released in onDestroyView.
 */
package com.obvono.learningtools.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.ShareToFriendsActivity;

import java.util.Map;

import unnamed.AnalyticsKeys;
import unnamed.BaseDialogFragment;
import androidx.core.content.ContextCompat;
import unnamed.DeviceInfo;
import unnamed.DrawableUtils;
import unnamed.ErrorLogger;
import de.psdev.licensesdialog.LicensesDialog;
import unnamed.SessionHolder;

public class AboutDialog extends BaseDialogFragment {
    /**
     * Static, so the armed state and the tap count outlive one dialog and carry over to the next
     * one opened in the same process.
     */
    public static boolean crashTriggerArmed = false;
    public static int clickCount;

    @BindView(R.id.link_varsity_tutors) public TextView webSite;
    @BindView(R.id.link_admissions_blog) public TextView admissionsBlog;
    @BindView(R.id.link_classroom_assesment) public TextView classroom;
    @BindView(R.id.link_privacy_policy) public TextView privacy;
    @BindView(R.id.link_terms_of_use) public TextView terms;
    @BindView(R.id.link_licenses) public TextView licenses;
    @BindView(R.id.report_copyright) public TextView reportCopyright;
    @BindView(R.id.contact_us) public TextView contactUs;
    @BindView(R.id.device_brand) public TextView deviceBrand;

    /**
     * Set in onCreateView and released in onDestroyView, so the view must have been created before
     * it is torn down.
     */
    public Unbinder unbinder;
    /**
     * Kept so the long-press handler can restore the device text.
     */
    public String deviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.View)
            .build());

        setStyle(STYLE_NORMAL, R.style.vt_dialog);

        // Keeps this instance across configuration changes; onDestroyView adjusts the dialog for
        // this.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before any content is inflated, because window features must be requested
        // before content is added; the icon itself is supplied in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

        View view = inflater.inflate(R.layout.dialog_about, container);
        unbinder = ButterKnife.bind(this, view);

        Map<String, String> details = DeviceInfo.getDeviceInfo(getContext());
        String version = DeviceInfo.getVersion(getContext());
        float density = getResources().getDisplayMetrics().density;
        // Each detail is looked up by key, so a key missing from the map reaches the format string
        // as null.
        deviceInfo = getString(R.string.label_device_info, details.get("Manufacturer"), details.get("Model"), details.get("Release"), details.get("Resolution"), density);
        deviceBrand.setText(deviceInfo);

        getDialog().setTitle(getString(R.string.title_about, getString(R.string.app_name), version));

        setupLinks();

        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();

        // For a retained dialog, this clears the dismiss message so that tearing down the view
        // during a configuration change does not deliver a dismissal and close the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @OnClick({R.id.device_brand})
    public void onDeviceBrandClicked() {
        // The count is static and is only reset when the trigger is disarmed or fires.
        clickCount += 1;
        ErrorLogger.log("clicked brand: %d", clickCount);
    }

    @OnLongClick({R.id.device_brand})
    public boolean onDeviceBrandLongClicked() {
        ErrorLogger.log("long pressed brand %d", clickCount);
        // The armed state is checked first, so a long press while armed always disarms regardless
        // of the count; otherwise it arms only after ten or more taps, and nine taps followed by a
        // long press do nothing.
        if (crashTriggerArmed) {
            ErrorLogger.log("clear trigger");
            crashTriggerArmed = false;
            clickCount = 0;
            deviceBrand.setTextColor(Color.BLACK);
            deviceBrand.setText(deviceInfo);
        } else if (clickCount >= 10) {
            ErrorLogger.log("setup trigger");
            deviceBrand.setTextColor(Color.RED);
            crashTriggerArmed = true;
            deviceBrand.setText(deviceInfo);
        }

        // Returning true consumes the long press, so it is not also handled as a tap.
        return true;
    }

    @OnClick({R.id.share_to_friends})
    public void onShareToFriendsClicked() {
        FragmentActivity activity = getActivity();
        // Does nothing if the dialog is no longer attached to an activity.
        if (activity != null) {
            dismiss();

            Intent shareIntent = new Intent(activity, ShareToFriendsActivity.class);
            startActivity(shareIntent);
        }
    }

    @OnClick({R.id.close_button})
    public void onCloseButtonClicked() {
        if (crashTriggerArmed) {
            // State is reset before throwing, so the next dialog does not open already armed.
            crashTriggerArmed = false;
            clickCount = 0;
            throw new RuntimeException(getString(R.string.debug_thrown_exception));
        } else {
            dismiss();
        }
    }

    @OnClick({R.id.link_varsity_tutors})
    public void onVTLinkClicked() {
        // The link handlers only record analytics; they do not open anything themselves.
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Link)
            .put(AnalyticsKeys.Key.Value, "Example Learning")
            .build());
    }

    @OnClick({R.id.link_admissions_blog})
    public void onAdmissionsBlogClicked() {
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Link)
            .put(AnalyticsKeys.Key.Value, "Admin Blog")
            .build());
    }

    @OnClick({R.id.link_classroom_assesment})
    public void onClassroomClicked() {
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Link)
            .put(AnalyticsKeys.Key.Value, "Classroom Assessment")
            .build());
    }

    @OnClick({R.id.link_privacy_policy})
    public void onPrivacyPolicyClicked() {
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Link)
            .put(AnalyticsKeys.Key.Value, "Privacy Policy")
            .build());
    }

    @OnClick({R.id.link_terms_of_use})
    public void onTermsOfUseClicked() {
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Link)
            .put(AnalyticsKeys.Key.Value, "Terms of Use")
            .build());
    }

    @OnClick({R.id.link_licenses})
    public void onLicensesClicked() {
        // Unlike the other link events, this one sets no Link category.
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .put(AnalyticsKeys.Key.Value, "View Licenses")
            .build());

        // Notices are read from a raw resource, and the library's own license is left out.
        LicensesDialog dialog = new LicensesDialog.Builder(getContext())
            .setNotices(R.raw.notices)
            .setIncludeOwnLicense(false)
            .build();
        dialog.show();
    }

    @OnClick({R.id.report_copyright})
    public void onReportCopyrightClicked() {
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Link)
            .put(AnalyticsKeys.Key.Value, "Copyright Issue")
            .build());
        // Uses the visible label text as the title and a fixed subject string.
        sendFeedback(reportCopyright.getText().toString(), getString(R.string.subject_copyright_issue), "Copyright Issue");
    }

    @OnClick({R.id.contact_us})
    public void onContactUsClicked() {
        analytics.track(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.About)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Link)
            .put(AnalyticsKeys.Key.Value, "Contact Us")
            .build());
        // Passes a null subject, so no fixed subject is set.
        sendFeedback(contactUs.getText().toString(), null, "Contact Us");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume.
        setMaxWidth(R.dimen.max_dialog_fragment_width_large);
    }

    @Override
    public void onStart() {
        // The title icon is loaded each time the dialog starts, tinted with the dialog title text
        // colour at size 96, and set before super.onStart runs.
        Drawable icon = DrawableUtils.loadSvg(getContext(), ContextCompat.getColor(getContext(), R.color.DialogTitleText), "vt_icon_white.svg", 96);
        getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);

        super.onStart();
    }

    public final void setupLinks() {
        DeviceInfo.setLinkText(getContext(), webSite, R.string.link_varsity_tutors, R.string.url_varsity_tutors);
        DeviceInfo.setLinkText(getContext(), admissionsBlog, R.string.link_admissions_blog, R.string.url_admissions_blog);
        DeviceInfo.setLinkText(getContext(), classroom, R.string.link_assessment_tools, R.string.url_assessment_tools);
        DeviceInfo.setLinkText(getContext(), privacy, R.string.link_privacy_policy, R.string.url_privacy_policy);
        DeviceInfo.setLinkText(getContext(), terms, R.string.link_terms_of_use, R.string.url_terms_of_use);

        // The licenses row gets no link text; the underline only makes it look like one, and the
        // tap opens the license dialog.
        licenses.setPaintFlags(licenses.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     *  Shows the feedback dialog with the given title, subject and analytics value.
     */
    public final void sendFeedback(String title, String subject, String analyticValue) {
        FragmentManager fragmentManager = getFragmentManager();
        SendFeedbackDialog dialog = new SendFeedbackDialog();

        Bundle args = new Bundle();
        // "from" holds the username only when a session exists and is not a guest; otherwise it is
        // an empty string.
        args.putString("from", SessionHolder.getSession() != null && ! SessionHolder.getSession().isGuest() ? SessionHolder.getSession().getUsername() : "");
        args.putString("staticSubject", subject);
        args.putString("analyticValue", analyticValue);
        args.putString("title", title);

        dialog.setArguments(args);

        // Shown under the tag "feedback" through the fragment manager returned by
        // getFragmentManager.
        dialog.show(fragmentManager, "feedback");
    }
}
