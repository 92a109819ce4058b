/*
 * Shows the tutor held in LearningToolsApplication.selectedTutor: picture, name, about text,
 * hobbies, scores, education and subjects, plus a call button and a zoomable picture. onCreateView
 * binds and injects, and returns no view without a session. It then fills the fields through
 * bindTutor and, once the about text is laid out, measures whether that text overflows the
 * collapsed line count to decide if the expand arrow is shown. The arrow toggles isExpanded,
 * rotates itself and animates the about text's maxLines. The expanded flag is saved in the
 * instance state and restored by replaying the toggle, and onReload rebinds and scrolls back to
 * the top.
 */
package com.obvono.learningtools.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.ExpandImageInfo;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.ImageOverlayActivity;

import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.BaseFragment;
import androidx.core.content.ContextCompat;
import unnamed.ContactListener;
import unnamed.Education;
import unnamed.ImageLoader;
import javax.inject.Inject;
import unnamed.ScoreEntry;
import unnamed.SessionHolder;
import unnamed.SubjectItem;
import unnamed.Tutor;
import unnamed.TitleListener;
import unnamed.TutorService;
import unnamed.TutorSubjects;

/**
 * Used to display tutor details to the user.
 */
public class TutorDetailsFragment extends BaseFragment {

    /**
     * Lines shown while the about text is collapsed; onCreateView replaces the 4 with a resource
     * value.
     */
    public int collapsedLineCount = 4;
    /**
     * Current arrow angle in degrees, 0 or 180, used as the start of the next rotation.
     */
    public int expandRotation = 0;
    /**
     * True when the about text needs more lines than collapsedLineCount; clicks on the arrow are
     * ignored otherwise.
     */
    public boolean isExpandable;
    public boolean isExpanded;
    public Unbinder unbinder;
    /**
     * URL of the loaded picture, passed to the overlay when the picture is tapped.
     */
    public String tutorImageUrl;

    @BindView(R.id.request_button)
    public Button requestButton;
    @BindView(R.id.scrollView)
    public ScrollView scrollView;
    @BindView(R.id.tutor_image)
    public ImageView tutorImage;
    @BindView(R.id.tutor_about)
    public TextView aboutText;
    @BindView(R.id.expand_arrow)
    public SvgImageView expandArrow;
    @BindView(R.id.tutor_name)
    public TextView nameText;
    @BindView(R.id.tutor_hobbies)
    public TextView hobbiesText;
    @BindView(R.id.tutor_scores)
    public TextView scoresText;
    @BindView(R.id.tutor_education)
    public TextView educationText;
    @BindView(R.id.tutor_subjects)
    public TextView subjectText;

    @Inject
    public TutorService tutorService;
    @Inject
    public ImageLoader imageLoader;

    /**
     * Creates the instance of the fragment and configures its content.
     *
     * @param inflater the inflater for view from XML
     * @param container the view group that will contain this fragment
     * @param savedInstanceState the saved instance state
     * @return the View that represents this fragment.  May be null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tutor_details, container, false);

        unbinder = ButterKnife.bind(this, view);

        LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(getActivity())).inject(this);

        // Without a session, no view is returned and none of the setup below runs.
        if (SessionHolder.getSession() == null) {
            return null;
        }

        // tint the footer logo
        ImageView footerLogo = view.findViewById(R.id.media_logo);
        if (footerLogo != null) {
            footerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.TutorAlternateTitleText), PorterDuff.Mode.MULTIPLY);
        }

        // Read before the post below, whose measurement relies on it.
        collapsedLineCount = getContext().getResources().getInteger(R.integer.tutor_min_line_count);

        Bundle extras = getArguments();
        if (extras != null) {
            extras.getLong("subjectId", 0L);
        }
        requestButton.setText(R.string.button_tutor_call);

        // The tutor comes from an application-wide field, not from the arguments. With none
        // selected, the fields keep their layout text.
        Tutor tutor = LearningToolsApplication.selectedTutor;
        if (tutor != null) {
            bindTutor(tutor);
        }

        // Measured once the bound text is laid out, since the measure uses its width. Height
        // differences are 0 or negative, and any nonzero value means some text is hidden when
        // collapsed.
        aboutText.post(() -> {
            isExpandable = (getExtraLineCount(aboutText) != 0);
            if (!isExpandable) {
                expandArrow.setVisibility(View.GONE);
            }

            // The restored expanded state is applied only after isExpandable is known, since
            // onExpandClicked does nothing while it is false.
            if ((savedInstanceState != null) && savedInstanceState.getBoolean("expanded", false)) {
                onExpandClicked();
            }
        });

        Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");
        TextView icon = view.findViewById(R.id.education_icon);
        // The other three icons are set only when the education icon exists, and are cast without
        // a null check, so the layout must hold all four together.
        if (icon != null) {
            icon.setTypeface(iconFont);
            ((TextView)view.findViewById(R.id.score_icon)).setTypeface(iconFont);
            ((TextView)view.findViewById(R.id.hobbies_icon)).setTypeface(iconFont);
            ((TextView)view.findViewById(R.id.subjects_icon)).setTypeface(iconFont);
        }

        return view;
    }

    /**
     * Removes the fragment's view hierarchy and releases the view bindings.
     */
    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Called when the request button is clicked.
     */
    @OnClick(R.id.request_button)
    public void onRequestClicked() {
        if (getActivity() instanceof ContactListener) {
            ((ContactListener)getActivity()).callContact(AnalyticsKeys.Screen.TutorProfile);
        }
    }

    /**
     * Called when the tutor image was clicked.
     */
    @OnClick(R.id.tutor_image)
    public void onTutorImageClicked() {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.TutorProfile).action(AnalyticsKeys.Action.Selected)
                .category(AnalyticsKeys.Category.Zoom).build());

        // FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) below
        // suppresses the window transition into the overlay.
        Intent intent = new Intent(getContext(), ImageOverlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ExpandImageInfo imageInfo = new ExpandImageInfo();
        // The picture's on-screen position and current size, plus the expanded size from
        // resources, are passed in ExpandImageInfo.
        int[] screenLocation = new int[2];
        tutorImage.getLocationOnScreen(screenLocation);
        imageInfo.x = screenLocation[0];
        imageInfo.y = screenLocation[1];
        imageInfo.width = tutorImage.getWidth();
        imageInfo.height = tutorImage.getHeight();
        Context context = getContext();
        imageInfo.expandedHeight = context.getResources().getDimensionPixelSize(R.dimen.tutor_image_height_expanded);
        imageInfo.expandedWidth = context.getResources().getDimensionPixelOffset(R.dimen.tutor_image_width_expanded);
        imageInfo.imageUrl = tutorImageUrl;

        intent.putExtra("imageInfo", imageInfo);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Called when the expand button is clicked.
     */
    @OnClick(R.id.expand_arrow)
    public void onExpandClicked() {
        if (!isExpandable) {
            return;
        }

        isExpanded = !isExpanded;

        // The arrow turns 180 degrees from its current angle on each toggle. Example: from 0 it
        // animates to 180 and expandRotation becomes 180; the next click animates 180 to 360, and
        // expandRotation wraps back to 0.
        ObjectAnimator imageRotation = ObjectAnimator.ofFloat(expandArrow, "rotation",
                expandRotation, expandRotation + 180);
        imageRotation.setDuration(200);
        imageRotation.start();
        expandRotation = (expandRotation + 180) % 360;

        // 200 lines is the expanded cap, the same value getExtraLineCount measures against.
        int aboutLines = isExpanded ? 200 : collapsedLineCount;

        if (isExpanded) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.TutorProfile).action(AnalyticsKeys.Action.Selected)
                    .category(AnalyticsKeys.Category.Expand).build());
        } else {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.TutorProfile).action(AnalyticsKeys.Action.Selected)
                    .category(AnalyticsKeys.Category.Collapse).build());
        }
        ObjectAnimator aboutAnimation = ObjectAnimator.ofInt(aboutText, "maxLines", aboutLines);
        aboutAnimation.setDuration(200);
        aboutAnimation.start();
    }

    /**
     * Called to save any persistent UI state, so it can be restored later.
     *
     * @param bundle bundle where to save the state
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Read back in onCreateView, which replays onExpandClicked after measuring.
        bundle.putBoolean("expanded", isExpanded);
    }

    /**
     * Called to reload data for the fragment.
     *
     * @param args reload arguments (not used)
     */
    public void onReload(Bundle args) {
        Tutor tutor = LearningToolsApplication.selectedTutor;
        if (tutor != null) {
            bindTutor(tutor);
            // A collapsed text is measured again once the new one is laid out, as in onCreateView.
            if (!isExpanded) {
                aboutText.post(() -> {
                    isExpandable = (getExtraLineCount(aboutText) != 0);
                    expandArrow.setVisibility(isExpandable ? View.VISIBLE : View.GONE);
                });
            }
            // Scrolls back to the top 250 ms later. scrollToTop skips the scroll if the view
            // binding has been cleared by then.
            new Handler().postDelayed(() -> scrollToTop(), 250);
        }
    }

    private void scrollToTop() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Returns the collapsed height minus the full height of textView at its current width; a
     * negative result means the text overflows collapsedLineCount. setLines fixes both the minimum
     * and maximum line counts, and raising only the maximum to 200 keeps the minimum, so the
     * second height is never smaller and the result is 0 or negative. Example: with 4 collapsed
     * lines and text needing 6 lines of 40 px, 160 - 240 gives -80. The view is left at
     * collapsedLineCount lines.
     */
    public final int getExtraLineCount(TextView textView) {
        textView.setLines(collapsedLineCount);
        // A height spec of 0 is UNSPECIFIED mode, so the text takes the height its lines need.
        textView.measure(View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY),
                0);
        int collapsedHeight = textView.getMeasuredHeight();

        textView.setMaxLines(200);
        textView.measure(View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY),
                0);
        textView.setLines(collapsedLineCount);

        return collapsedHeight - textView.getMeasuredHeight();
    }

    /**
     * Drops the trailing separator left by the last entry, then shows the no-data string when
     * nothing remains. Example: scores "Math: 30\n" trimmed by 1 become "Math: 30"; an empty
     * builder shows tutor_no_data.
     */
    public final void setTruncatedText(TextView textView, StringBuilder text, int extraCharactersToTruncate) {
        if (text.length() > extraCharactersToTruncate) {
            text.setLength(text.length() - extraCharactersToTruncate);
        }

        textView.setText((text.length() == 0) ? getString(R.string.tutor_no_data) : text.toString());
    }

    public final void bindTutor(Tutor tutor) {
        tutorImageUrl = tutor.getImageUrl();
        int radius = getResources().getInteger(R.integer.round_image_radius);
        int margin = getResources().getInteger(R.integer.round_image_margin);
        imageLoader.loadRoundedImage(tutorImage, tutorImageUrl, R.drawable.missing_tutor, radius, margin);

        nameText.setText(tutor.getName());
        aboutText.setText(tutor.getAbout());
        hobbiesText.setText(tutor.getHobbies());

        StringBuilder scores = new StringBuilder();
        for (ScoreEntry score : tutor.getScores()) {
            // The cast drops any fractional part of the score.
            scores.append(score.getName()).append(": ").append((int) score.getScore()).append('\n');
        }
        setTruncatedText(scoresText, scores, 1);

        StringBuilder education = new StringBuilder();
        for (Education entry : tutor.getEducation()) {
            education.append(entry.getInstitution()).append(" - ").append(entry.getDegree()).append(", ")
                    .append(entry.getYear()).append("\n\n");
        }
        // Each education entry ends with two newlines, so two characters are trimmed; scores and
        // subjects end with one.
        setTruncatedText(educationText, education, 2);

        if (getActivity() instanceof TitleListener) {
            ((TitleListener)getActivity()).onTitleUpdated(2, tutor.getName());
        }

        StringBuilder subjects = new StringBuilder();
        for (SubjectItem subject : TutorSubjects.getSubjects(tutor)) {
            subjects.append(subject.getName()).append('\n');
        }
        setTruncatedText(subjectText, subjects, 1);
    }
}
