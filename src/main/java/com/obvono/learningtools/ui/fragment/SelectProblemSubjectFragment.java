package com.obvono.learningtools.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.ui.view.SectionGridView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.SelectProblemSubjectActivity;
import com.obvono.learningtools.ui.activity.VTActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.BaseFragment;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import unnamed.SearchListener;
import unnamed.Section;
import unnamed.SectionGroup;
import unnamed.SectionsListener;
import unnamed.SessionHolder;
import unnamed.Subject;
import unnamed.SubjectItem;
import unnamed.SubjectLoader;

/**
 * Lets the user pick a problem subject from a grid of sections.
 */
public class SelectProblemSubjectFragment extends BaseFragment implements SearchListener {
    /**
     * The section grid that displays the hierarchical subject data.
     */
    @BindView(R.id.section_grid)
    public SectionGridView sectionGrid;

    /**
     * The ID of the problem subject passed in the arguments.
     */
    public long problemSubjectId;

    /**
     * The section ID passed in the arguments.
     */
    public int sectionId;

    /**
     * Class used to load subject data.
     */
    @Inject
    public SubjectLoader subjectLoader;

    /**
     * List of sections and their associated subjects.
     */
    public List<Section> sections;

    /**
     * Listener to notify when subject data is loaded.
     */
    public SubjectLoader.Listener subjectListener;

    /**
     * Holds a reference to the Unbinder that was created in onCreateView() so we can properly free up the references in onDestroyView().
     */
    public Unbinder unbinder;

    /**
     * The default title of the activity when the fragment is first shown.
     */
    public String defaultTitle;

    /**
     * Handles a subject being selected in the grid.
     *
     * @param view      the grid
     * @param section   the section
     * @param subject   the subject
     */
    private void onSubjectClicked(SectionGridView view, SectionGroup section, SubjectItem subject) {
        // The selection is recorded on the loader before the host check, so it happens even when
        // the host activity is not a SelectProblemSubjectActivity.
        subjectLoader.setSelectedSubjectId(subject.getId());

        // Only a SelectProblemSubjectActivity receives the chosen subject; in any other host the
        // click updates the loader and nothing else.
        if (getActivity() instanceof SelectProblemSubjectActivity) {
            analytics.track(new AnalyticsKeys.Builder()
                .setScreen(AnalyticsKeys.Screen.SelectSubject)
                .setAction(AnalyticsKeys.Action.Selected)
                .put(AnalyticsKeys.Key.SubjectName, subject.getName())
                .build());

            ((SelectProblemSubjectActivity)getActivity()).submitSubject(subject.getName(), subject.getId());
        }
    }

    /**
     * Filters the grid by the given search text.
     *
     * @param query   the search text
     */
    @Override
    public void onSearchQuery(String query) {
        // The grid is null when no view is bound, for example before onCreateView or after
        // onDestroyView, so nothing is filtered, tracked or retitled then.
        if (sectionGrid != null) {
            sectionGrid.filter(query);

            analytics.track(new AnalyticsKeys.Builder()
                .setScreen(AnalyticsKeys.Screen.SelectSubject)
                .setAction(AnalyticsKeys.Action.Search)
                .put(AnalyticsKeys.Key.Value, query)
                .build());

            ((VTActivity)getActivity()).setTitleText(getString(R.string.title_searched, query));
        }
    }

    /**
     * Clears out any previous filter we had applied.
     */
    @Override
    public void onSearchCleared() {
        if (sectionGrid != null) {
            // A null filter clears the search, and the title captured in onCreateView comes back.
            sectionGrid.filter(null);
            ((VTActivity)getActivity()).setTitleText(defaultTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_select_problem_subject, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // With no session the view is still inflated and bound but null is returned, so
        // subjectLoader and subjectListener stay null; onResume checks for that.
        if (SessionHolder.getSession() == null) {
            // Exit early when there is no session.
            return null;
        }

        // Injection must come before onResume, which registers the listener on subjectLoader and
        // then loads.
        LearningToolsApplication.getApplicationInstance()
            .getComponent()
            .createActivityComponent(new ActivityModule(getActivity()))
            .inject(this);

        // Missing arguments leave problemSubjectId and sectionId at zero, so sections for ID 0 are
        // requested.
        if(getArguments() != null) {
            problemSubjectId = getArguments().getLong("problemSubjectId");
            sectionId = getArguments().getInt("sectionId");

            ErrorLogger.d("The passed problem subject ID is %d with section ID %d", problemSubjectId, sectionId);
        }

        sectionGrid.setNoResultsStringResId(R.string.message_no_subjects);
        sectionGrid.setOnSectionClickedListener((SectionGridView sectionGridView, SectionGroup sectionGroup, SubjectItem subjectItem) -> onSubjectClicked(sectionGridView,
                                                                                                                                            sectionGroup,
                                                                                                                                            subjectItem));

        // This is captured before any search changes the toolbar, so onSearchCleared can put it back.
        defaultTitle = ((VTActivity)getActivity()).getTitleText();

        subjectListener = new SectionsListener() {
            @Override
            public void onSectionsLoaded(List<Section> list) {
                // Loader callbacks may arrive on a background thread after the fragment has been
                // detached; with no activity the result is dropped and the progress dialog is not
                // hidden here.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showSections(list));
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showError(errorMessage));
                }
            }

            private void showError(String errorMessage) {
                hideProgressDialog();

                DeviceInfo.showAlert(getActivity(),
                    getString(R.string.title_dialog_select_subject),
                    errorMessage,
                    true);
            }

            private void showSections(List<Section> sectionList) {
                hideProgressDialog();
                // Kept in a field so buildGridData can read it.
                sections = sectionList;

                buildGridData();

                if (sectionGrid != null) {
                    sectionGrid.requestLayout();
                }
            }
        };

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This throws if called twice for one binding, because the binding refuses a second
        // unbind.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(subjectLoader != null) {
            // The listener is paired with addListener in onResume, so a paused fragment gets no
            // loader callbacks.
            subjectLoader.removeListener(subjectListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(subjectLoader != null) {
            subjectLoader.addListener(subjectListener);
        }
        // subjectLoader is null when the session appeared after onCreateView, which then skipped
        // injection and returned no view, so nothing is loaded.
        if(subjectLoader != null && SessionHolder.getSession() != null) {
            loadSubjects();
        }
    }

    /**
     * Builds the grid from the loaded subject data. The data is passed into the section grid and will be applied when the grid is rendering the UI.
     */
    public final void buildGridData() {
        // An empty or missing list leaves whatever headers the grid already shows.
        if (sections == null || sections.isEmpty()) {
            return;
        }

        if (sectionGrid != null) {
            List<SectionGroup> headers = buildGridItems(sections);
            sectionGrid.setHeaders(headers);
        } else {
            ErrorLogger.w("warning: at buildGridData time sectionGrid is null");
        }
    }

    /**
     * Converts the section data into grid data that can be understood by the section grid.
     * <br/>
     * Subject names that start with the section name (without a trailing "s") have that prefix stripped for display.
     *
     * @param sections the section data to convert
     *
     * @return the converted section groups
     */
    public final List<SectionGroup> buildGridItems(List<Section> sections) {
        List<SectionGroup> sectionGroups = new ArrayList<>(sections.size());
        for (Section section : sections) {
            // Headers use the full section name, and the trailing "s" is removed only for prefix
            // matching.
            SectionGroup sectionItems = new SectionGroup(section.getName(), 0L);
            sectionGroups.add(sectionItems);

            String sectionName = section.getName();
            // "Topics" becomes "Topic", so subject "Topic 3 Algebra" matches the prefix.
            if (sectionName.endsWith("s")) {
                sectionName = sectionName.substring(0, sectionName.length() - 1);
            }

            List<Subject> subjects = section.getSubjects();
            for (Subject subject : subjects) {
                // Subjects without the prefix keep their full name.
                if (!subject.getName().startsWith(sectionName)) {
                    sectionItems.addItem(new SubjectItem(subject.getName(), subject.getId()));
                    continue;
                }

                // The search starts at the prefix length, so the display name is everything after
                // the first space that follows the prefix: "Topic 3 Algebra" gives "3 Algebra".
                int displayNameIndex = subject.getName().indexOf(' ', sectionName.length());
                if(displayNameIndex != -1) {
                    sectionItems.addItem(new SubjectItem(subject.getName().substring(displayNameIndex + 1), subject.getName(), subject.getId()));
                } else {
                    sectionItems.addItem(new SubjectItem(subject.getName(), subject.getId()));
                }
            }
        }

        return sectionGroups;
    }

    /**
     * Loads the subject data.
     */
    public final void loadSubjects() {
        // Skip reloading when the grid already has data.
        if (!sectionGrid.hasData()) {
            showProgressDialog(R.string.progress_loading_subjects);
            subjectLoader.loadSections(sectionId, "");
        }
    }
}
