/*
 * Shows a grid of subjects under one parent and lets the user drill into child subjects, keeping
 * the path taken in selectionStack. onCreateView seeds the stack from saved state or from the
 * subjectId and subjectName arguments, then loads the deepest entry. A tap pushes the tapped
 * subject and loads its children, and goBack pops one entry and reloads. loadSubjects queries the
 * repository off the main thread and builds the grid on it. When a level has no children, that
 * entry is popped and the subject is handed to the activity as a TutorList navigation.
 */
package com.obvono.learningtools.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.obvono.learningtools.data.IdItem;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.adapter.SubjectButtonAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsKeys;
import unnamed.BaseFragment;
import androidx.core.content.ContextCompat;
import unnamed.ComponentHolder;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.NavigationListener;
import unnamed.SessionHolder;
import unnamed.StringUtils;
import unnamed.Subject;
import unnamed.SubjectContract;
import unnamed.SubjectRepository;
import io.reactivex.observers.DisposableObserver;

/**
 * Lets the user drill down through the subjects one level at a time.
 */
public class SelectSubjectFragment extends BaseFragment {

    @Inject
    public SubjectRepository subjectDataSource;

    @BindView(R.id.gridview)
    public GridView gridView;
    /**
     * Stays 0 when there are no arguments or the key is missing, so 0 is then used as the parent
     * ID for the first query.
     */
    public long subjectId = 0L;
    public String subjectName;
    public View rootView;
    /**
     * Path from the starting subject down to the level on screen; the last entry is the parent
     * whose children are listed, and a size of 1 means the top level.
     */
    public List<IdItem> selectionStack = new ArrayList<>();

    /**
     * The adapter instance we provide to the grid view.
     */
    public SubjectButtonAdapter subjectAdapter;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_select_subject, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        ErrorLogger.d("Creating Select Subject Fragment");

        // The host activity must implement ComponentHolder, or this cast throws
        // ClassCastException; injection has to happen before loadSubjects uses subjectDataSource.
        ComponentHolder componentHolder = (ComponentHolder)getActivity();
        componentHolder.getComponent().inject(this);

        // Puts the "your" string, in italics and colored, where "%s" appears in the heading;
        // onComplete rewrites this heading for each level loaded.
        SpannableString formattedText = StringUtils.formatSpans(getString(R.string.choose_your_subject),
            new StringUtils.FormatArg("%s", getString(R.string.your), new StyleSpan(Typeface.ITALIC), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.TutorDetailText))));
        TextView chooseSubjectText = rootView.findViewById(R.id.choose_subject);
        chooseSubjectText.setText(formattedText);

        Bundle args = getArguments();
        if (args != null) {
            subjectId = args.getLong("subjectId", 0);
            subjectName = args.getString("subjectName");
        }

        if (savedInstanceState != null) {
            // Array written by onSaveInstanceState; each entry is cast back to IdItem in saved
            // order.
            Parcelable[] stack = savedInstanceState.getParcelableArray("idArray");

            if (stack != null && stack.length != 0) {
                for (Parcelable p : stack) {
                    selectionStack.add((IdItem)p);
                }
                // Reloads the deepest saved level, so the user sees the same level as before
                // recreation.
                loadSubjects(selectionStack.get(selectionStack.size() - 1).getId());
            }
        }

        // On a fresh start, or when the saved array was empty, the starting subject becomes the
        // only entry and is treated as the top level.
        if (selectionStack.isEmpty()) {
            selectionStack.add(new IdItem(subjectName, subjectId));
            loadSubjects(subjectId);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulls gridView and removes its click listener; a second call throws
        // IllegalStateException.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnItemClick(R.id.gridview)
    public void onGridItemClick(int position) {
        // Positions match the list built in onNext, so below the top level position 0 is the
        // parent entry rather than a child.
        Subject item = subjectAdapter.getItem(position);
        if (item != null) {
            // Below the top level, the first item is the current parent subject itself.
            if (selectionStack.size() > 1 && position == 0) {
                // Tapping the parent itself opens its tutor list without changing the stack.
                Bundle bundle = new Bundle();
                bundle.putString("subjectName", item.getName());
                bundle.putLong("subjectId", item.getId());
                // The host activity must implement NavigationListener, or this cast throws
                // ClassCastException.
                NavigationListener navigationListener = (NavigationListener)getActivity();
                navigationListener.navigate(NavigationListener.Destination.TutorList, bundle);
            } else {
                ErrorLogger.d("They tapped on the %s button", item.getName());

                analytics.track(new AnalyticsKeys.Builder()
                                    .screen(AnalyticsKeys.Screen.SelectSubject)
                                    .action(AnalyticsKeys.Action.Selected)
                                    .put(AnalyticsKeys.Key.SubjectName, item.getName())
                                    .build());

                // The push happens before loading; onComplete pops it again if the child has no
                // subjects, and onError if the load fails.
                selectionStack.add(new IdItem(item.getName(), item.getId()));
                loadSubjects(item.getId());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the starting subject had no children, onComplete popped its only entry while
        // navigating to the tutor list, so returning here finishes the activity instead of showing
        // an empty grid.
        if (selectionStack.isEmpty()) {
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole path under "idArray"; onCreateView reads it back.
        outState.putParcelableArray("idArray", selectionStack.toArray(new IdItem[selectionStack.size()]));
    }

    /**
     * Loads the children of parentId into the grid; with no session it returns before showing
     * progress or querying.
     */
    public final void loadSubjects(long parentId) {
        if(SessionHolder.getSession() == null) {
            return;
        }

        showProgressDialog(R.string.progress_loading);

        // Collects the items from onNext and is read in onComplete; a new list for each call keeps
        // results from different loads apart.
        List<Subject> subjects = new ArrayList<>();

        // Selects rows with the top-level flag set to 1 and the given parent, sorted by name; for
        // example parentId 42 yields a condition ending in "=42".
        subjectDataSource.query(false,
            SubjectContract.COLUMN_TOP_LEVEL + "=1 AND " + SubjectContract.COLUMN_PARENT_ID + "=" + parentId,
            null,
            null,
            null,
            SubjectContract.COLUMN_NAME + " asc",
            null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DisposableObserver<List<Subject>>() {
                @Override
                public void onNext(List<Subject> subjectItemList) {
                    // An empty emission adds nothing, not even the parent entry, so a level with
                    // no children leaves subjects empty and onComplete navigates instead of
                    // showing a grid.
                    if (!subjectItemList.isEmpty()) {
                        // The entry pushed for the level being loaded.
                        IdItem idItem = selectionStack.get(selectionStack.size() - 1);
                        // Below the top level, the parent subject is listed first.
                        if (selectionStack.size() > 1) {
                            Subject item = new Subject();
                            item.setId(idItem.getId());
                            item.setName(idItem.getName());
                            subjects.add(item);
                        }
                        subjects.addAll(subjectItemList);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // Logged before the guard below, so errors that arrive after the fragment is
                    // detached are still recorded.
                    ErrorLogger.e("Subject Subscriber error: %s", t.getMessage());
                    FragmentActivity activity = getActivity();
                    // As in onComplete, the view may be gone by now.
                    if (activity != null && isAdded()) {
                        hideProgressDialog();
                        // The level tapped did not load, so its pushed entry comes off again.
                        if (selectionStack.size() > 1) {
                            // The size check keeps the starting entry, so the stack is never
                            // emptied here.
                            selectionStack.remove(selectionStack.size() - 1);
                        }
                        DeviceInfo.showAlert(activity, getString(R.string.title_dialog_select_subject), t.getMessage(), true);
                    }
                }

                @Override
                public void onComplete() {
                    FragmentActivity activity = getActivity();
                    // Callbacks can arrive after the fragment has been detached; getString and the
                    // views must not be used then.
                    if (activity != null && isAdded()) {
                        hideProgressDialog();

                        IdItem idItem = selectionStack.get(selectionStack.size() - 1);

                        // No children: pop this level so the stack ends at its parent, then open
                        // the tutor list for the subject. If the activity is not a
                        // NavigationListener, nothing happens and the entry stays.
                        if (subjects.isEmpty()) {
                            if (activity instanceof NavigationListener) {
                                selectionStack.remove(selectionStack.size() - 1);

                                Bundle bundle = new Bundle();
                                bundle.putString("subjectName", idItem.getName());
                                bundle.putLong("subjectId", idItem.getId());
                                NavigationListener navigationListener = (NavigationListener)activity;
                                navigationListener.navigate(NavigationListener.Destination.TutorList, bundle);
                            }
                        } else {
                            // The heading shows "your" at the top level and the current parent's
                            // name at deeper levels.
                            SpannableString formattedText = StringUtils.formatSpans(getString(R.string.choose_your_subject),
                                new StringUtils.FormatArg("%s", (selectionStack.size() == 1) ? getString(R.string.your) : idItem.getName(), new StyleSpan(Typeface.ITALIC),
                                    new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ListItemDetailText))));
                            TextView chooseSubjectText = rootView.findViewById(R.id.choose_subject);
                            chooseSubjectText.setText(formattedText);

                            // The slide animation runs only once an adapter already exists, so the
                            // first level appears without it and each later level slides in.
                            if (subjectAdapter != null) {
                                LayoutAnimationController animCont;
                                animCont = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_slide_right);
                                gridView.setLayoutAnimation(animCont);
                                gridView.startLayoutAnimation();
                            }

                            // A new adapter on each load replaces the grid contents with this
                            // level's subjects.
                            subjectAdapter = new SubjectButtonAdapter(activity, R.layout.row_subject_button, subjects);
                            gridView.setAdapter(subjectAdapter);
                        }
                    }
                }
            });
    }
    /**
     * Pops one level and reloads its parent, returning true; for example [A, B, C] becomes [A, B]
     * and B's children are loaded. At the top level it returns false and leaves the stack
     * unchanged.
     */
    public boolean goBack() {
        if (selectionStack.size() > 1) {
            selectionStack.remove(selectionStack.size() - 1);
            loadSubjects(selectionStack.get(selectionStack.size() - 1).getId());
            return true;
        }
        return false;
    }
}
