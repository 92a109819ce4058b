/*
 * Shows a tutor search screen with a zip code field, a subject search box and a grid of category
 * buttons, all filled from a subject query run off the main thread. onCreateView binds the views,
 * injects the repository, preferences and image loader, wires the listeners, restores the saved
 * zip code and selected subject id, and then starts loadSubjects. onNext splits the query result
 * into grid subjects and search entries, and onComplete then attaches the grid adapter, so grid
 * taps only work after a successful load. Picking a search entry opens the tutor list. Tapping a
 * grid button saves the zip code and opens subject selection. Both go through the host activity,
 * and only when it implements NavigationListener.
 */
package com.obvono.learningtools.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.IdItem;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.adapter.CategoryButtonAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import unnamed.BaseFragment;
import unnamed.ContactListener;
import io.reactivex.observers.DisposableObserver;
import unnamed.DeviceInfo;
import unnamed.ImageLoader;
import unnamed.AnalyticsKeys;
import unnamed.ErrorLogger;
import unnamed.StringUtils;
import unnamed.ActivityModule;
import unnamed.NavigationListener;
import androidx.core.content.ContextCompat;
import unnamed.SubjectContract;
import android.widget.ArrayAdapter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.Subject;
import unnamed.SubjectRepository;
import unnamed.AppPreferences;

public class FindTutorFragment extends BaseFragment {

    /**
     * Null until a subject load completes; it is set in onComplete and read by onGridItemClick.
     */
    public CategoryButtonAdapter categoryAdapter;

    /** The view that contains all of our bindings from butterknife */
    public View rootView;

    /** Unbinds our views */
    public Unbinder unbinder;

    /** Button that allows the user to clear the filter for their search */
    @BindView(R.id.clear_search)
    public ImageView clearSearch;

    /** User's zip code */
    @BindView(R.id.zip_code)
    public EditText zipCode;

    /** User's subject search query */
    @BindView(R.id.subject_search)
    public AutoCompleteTextView subjectSearch;

    /**
     * The injected fields stay null until the inject call in onCreateView, so nothing may use them
     * before that point.
     */
    @Inject
    public SubjectRepository subjectRepository;

    @Inject
    public AppPreferences userPrefs;

    @Inject
    public ImageLoader imageLoader;

    /** The subject id that is currently selected */
    public long selectedSubjectId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_find_tutor, container, false);
        // Binding must come before any use of subjectSearch, zipCode or clearSearch below, and the
        // returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // Injection fills subjectRepository, userPrefs and imageLoader, so it must run before the
        // preference reads and loadSubjects further down.
        LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(getActivity())).inject(this);

        subjectSearch.setOnItemClickListener((parent, view, position, id) -> {
            // The cast holds because onNext gives the search box an adapter of IdItem entries.
            IdItem item = (IdItem) parent.getAdapter().getItem(position);
            if (getActivity() instanceof NavigationListener) {
                Bundle bundle = new Bundle();
                bundle.putString("subjectName", item.getName());
                bundle.putLong("subjectId", item.getId());

                String zipCodeText = zipCode.getText().toString();
                // The zip code is passed only when non-empty, so the tutor list gets no zipCode
                // key for a blank field.
                if (!StringUtils.isEmpty(zipCodeText)) {
                    bundle.putString("zipCode", zipCodeText);
                }

                analytics.track(new AnalyticsKeys.Builder()
                        .screen(AnalyticsKeys.Screen.FindTutor)
                        .action(AnalyticsKeys.Action.Search)
                        .put(AnalyticsKeys.Key.Value, item.getName())
                        .build());

                ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.TutorList, bundle);
            }
        });

        // Selecting a dropdown entry navigates with the same bundle as a tap, but it records no
        // analytics event.
        subjectSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                IdItem item = (IdItem) parent.getAdapter().getItem(position);
                if (getActivity() instanceof NavigationListener) {
                    Bundle bundle = new Bundle();
                    bundle.putString("subjectName", item.getName());
                    bundle.putLong("subjectId", item.getId());

                    String zipCodeText = zipCode.getText().toString();
                    if (!StringUtils.isEmpty(zipCodeText)) {
                        bundle.putString("zipCode", zipCodeText);
                    }

                    ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.TutorList, bundle);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subjectSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current length rather than s, so the clear button shows only
                // while there is text.
                clearSearch.setVisibility(subjectSearch.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts hidden because the watcher only runs on later text changes.
        clearSearch.setVisibility(View.GONE);

        String storedZip = userPrefs.getZipCode();
        // A zip code saved by an earlier grid tap is restored; an empty stored value leaves the
        // field as inflated.
        if (!StringUtils.isEmpty(storedZip)) {
            zipCode.setText(storedZip);
        }

        // The prompt is built from a FormatArg that pairs the %s placeholder with the "your"
        // string, an italic span and a colour span.
        SpannableString text = StringUtils.formatSpans(getString(R.string.choose_your_category), new StringUtils.FormatArg(
                    "%s", getString(R.string.your), new StyleSpan(Typeface.ITALIC), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.TutorDetailText))));
        ((TextView) rootView.findViewById(R.id.choose_subject)).setText(text);

        DeviceInfo.hideKeyboard(getActivity());

        // Must be read before loadSubjects, since onNext compares every subject against it to pick
        // the one shown first in the grid.
        selectedSubjectId = userPrefs.getSelectedSubjectId();
            loadSubjects();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, so a query callback that lands after this point finds
        // subjectSearch null and returns without touching them.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.call_tutoring)
    public void callTutoringClicked() {
        // Only a host that implements ContactListener handles the call; otherwise the tap does
        // nothing.
        if (getActivity() instanceof ContactListener) {
            ((ContactListener) getActivity()).callContact(AnalyticsKeys.Screen.FindTutor);
        }
    }

    /**
     * Clear the search
     */
    @OnClick(R.id.clear_search)
    public void onClearSearchClicked() {
        // Setting empty text fires the TextWatcher, which hides the clear button again.
        subjectSearch.setText("");
    }

    @OnItemClick(R.id.gridview)
    public void onGridItemClick(int position) {
        // The grid has no adapter, and so no items, until onComplete sets categoryAdapter, so a
        // click here comes after a successful load.
        Subject subject = categoryAdapter.getItem(position);
        if (subject != null) {
            ErrorLogger.log("They tapped on the %s button", subject.getName());

            if (getActivity() instanceof NavigationListener) {
                Bundle bundle = new Bundle();

                String zip = zipCode.getText().toString();
                // Only a non-empty zip code is saved, so a blank field keeps the zip code stored
                // earlier.
                if (!StringUtils.isEmpty(zip)) {
                    userPrefs.setZipCode(zip);
                }

                // The zip code is logged even when empty.
                analytics.track(new AnalyticsKeys.Builder()
                                            .screen(AnalyticsKeys.Screen.FindTutor)
                                            .action(AnalyticsKeys.Action.Selected)
                                            .put(AnalyticsKeys.Key.SubjectName, subject.getName())
                                            .put(AnalyticsKeys.Key.ZipCode, zip)
                                            .build());

                // Unlike the search paths, this bundle always carries zipCode, possibly as an
                // empty string.
                bundle.putString("zipCode", zip);

                bundle.putString("subjectName", subject.getName());
                bundle.putLong("subjectId", subject.getId());
                ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.SelectTutorSubject, bundle);
            }
        }
    }

    public final void loadSubjects() {
        // The dialog shown here is hidden in onError or onComplete.
        showProgressDialog(R.string.progress_loading);

        // Both lists are captured by the observer: onNext fills them and onComplete passes
        // subjectList to the grid adapter.
        final List<Subject> subjectList = new ArrayList<Subject>();
        final List<IdItem> subjectNames = new ArrayList<IdItem>();

        // Only rows whose parent id column equals 1 are requested, ordered by name ascending, so
        // both lists come out alphabetical except for the selected subject moved to the front.
        String selection = SubjectContract.COLUMN_PARENT_ID + "=1";
        String sortOrder = SubjectContract.COLUMN_NAME + " asc";
        // The query runs on the io scheduler and its results arrive on the main thread, where the
        // views may be touched.
        subjectRepository
                        .query(true, selection, null, null, null, sortOrder, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<List<Subject>>() {
                            // On error the progress dialog is closed, but no grid adapter is set,
                            // so categoryAdapter stays null.
                            @Override public void onError(Throwable e) {
                                ErrorLogger.log("e class: %s", e.getClass().getName());
                                ErrorLogger.log("Subject Subscriber error: %s", e.getMessage());
                                hideProgressDialog();
                            }

                            @Override public void onComplete() {
                                hideProgressDialog();
                                // The query finishes asynchronously, so the views may be unbound
                                // by now.
                                if (subjectSearch == null) {
                                    return;
                                }
                                // onComplete follows onNext, so subjectList is already filled when
                                // the grid adapter is built.
                                categoryAdapter = new CategoryButtonAdapter(getContext(), imageLoader, R.layout.row_category_button, subjectList);
                                ((GridView) rootView.findViewById(R.id.gridview)).setAdapter(categoryAdapter);
                            }

                            @Override public void onNext(List<Subject> subjects) {
                                // The views may have been unbound while the query ran, so nothing
                                // is touched once subjectSearch is null.
                                if (subjectSearch == null) {
                                    return;
                                }
                                Subject selected = null;
                                // Subjects without a category become grid buttons, the rest feed the search box
                                for (Subject subject : subjects) {
                                    // Example: with A (category 0, id 5), B (category 0, id 7) and
                                    // C (category 3, id 9), and selectedSubjectId 7, A goes to the
                                    // grid, B is held back and C becomes a search entry; B is then
                                    // put first, giving grid [B, A] and search [C].
                                    if (subject.getCategoryId() == 0) {
                                        if (!isSelectedSubject(subject, selectedSubjectId)) {
                                            subjectList.add(subject);
                                        }
                                    } else {
                                        subjectNames.add(new IdItem(subject.getName(), subject.getId()));
                                    }
                                    // The selected subject is remembered whichever list it falls
                                    // in, so a categorized selected subject appears both as a
                                    // search entry and first in the grid.
                                    if (selectedSubjectId == subject.getId()) {
                                        selected = subject;
                                    }
                                }
                                if (null != selected) {
                                    subjectList.add(0, selected);
                                }

                                // ArrayAdapter shows each IdItem through its toString in the text1
                                // view of the simple list row.
                                subjectSearch.setAdapter(new ArrayAdapter<IdItem>(getContext(),
                                                                                 android.R.layout.simple_list_item_1,
                                                                                 android.R.id.text1,
                                                                                 subjectNames));
                                // The hint is formatted with the number of search entries; in the
                                // example above, 1.
                                subjectSearch.setHint(getString(R.string.search_num_subjects, subjectNames.size()));
                            }
                        });
    }

    /**
     * True when the subject's id equals selectedId.
     */
    public final boolean isSelectedSubject(Subject subject, long selectedId) {
        return selectedId == subject.getId();
    }
}
