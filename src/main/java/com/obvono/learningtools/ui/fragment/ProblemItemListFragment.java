/*
 * Shows a list of practice test items and narrows it with search queries. setItems stores the full
 * list, and updateUi builds a RatedAdapter over the filtered list when a search is active,
 * otherwise over the full list. onSearchQuery builds filteredItems, and onSearchCleared drops them
 * to restore the full list. listView and emptyText are bound in onCreateView and unbound in
 * onDestroyView, so they are null outside that span; items set before the view exists are shown
 * once onCreateView runs. Tapping a row passes that item's problem id and name to the host
 * activity's navigation listener.
 */
package com.obvono.learningtools.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.SearchableDrawerActivity;
import com.obvono.learningtools.ui.activity.VTActivity;
import com.obvono.learningtools.ui.adapter.RatedAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.ErrorLogger;
import unnamed.NavigationListener;
import unnamed.Problem;
import unnamed.SearchListener;
import unnamed.StringSimilarity;

/**
 * Provides UI for the view with list.
 */
public class ProblemItemListFragment extends BaseFragment implements SearchListener {
    /**
     * The adapter for a list to handle.
     */
    public RatedAdapter adapter;

    /**
     * The list of problems to press on to navigate.
     */
    public List<PracticeTestItem> items;

    /**
     * The list of problem filtered by available searches.
     */
    public List<PracticeTestItem> filteredItems;

    /**
     * The object that allow butterknife communication.
     */
    public Unbinder unbinder;

    /**
     * Turns on or off fuzzy search.
     */
    public boolean fuzzyEnabled = true;

    @BindView(R.id.practice_list)
    public ListView listView;

    @BindView(android.R.id.empty)
    public TextView emptyText;

    /**
     * Holds message of the empty text for the list.
     */
    public String emptyMessage;

    {
        ErrorLogger.d("Constructor");
    }

    @Override
    public void onSearchQuery(String query) {
        // Searching before setItems has supplied data does nothing, and filteredItems stays null.
        if (null == items) {
            return;
        }

        // Requires the host activity to be a VTActivity, because the cast is unchecked.
        VTActivity activity = (VTActivity) getActivity();
        activity.setTitleText(getString(R.string.title_searched, query));

        filteredItems = new ArrayList<>();

        String lowerQuery = query.toLowerCase();

        StringSimilarity stringSimilarity = new StringSimilarity();
        // An item matches if its lowercased name contains the query, for example "bio" in "biology
        // basics"; `continue` and `break` make sure each item is added at most once.
        for(PracticeTestItem item : items) {
            String testName  = item.getProblem().getName().toLowerCase();

            if(testName.contains(lowerQuery)) {
                filteredItems.add(item);
                continue;
            }

            // With fuzzy matching on, the name is split on spaces and an item matches if any
            // single word scores above 0.7 against the whole query.
            if(fuzzyEnabled) {
                for(String word : testName.split(" ")) {
                    double score = stringSimilarity.similarity(word, lowerQuery);
                    if(score > 0.7) {
                        filteredItems.add(item);
                        break;
                    }
                }
            }
        }

        // The adapter is rebuilt over the new filtered list on each query rather than updated in
        // place.
        adapter = new RatedAdapter(
                getActivity().getApplicationContext(),
                R.layout.row_test_rating,
                filteredItems
        );

        emptyText.setText(getString(R.string.message_no_test_filter, query));
        listView.setAdapter(adapter);
    }

    @Override
    public void onSearchCleared() {
        // A null filteredItems means no search is active, so there is nothing to undo.
        if (filteredItems == null) {
            return;
        }

        // Clearing the filter makes getItemCount and updateUi fall back to the full items list.
        filteredItems = null;
        ErrorLogger.d("Search was cancelled, return to showing all data");

        emptyText.setText(emptyMessage);

        if (null != items) {
            adapter = new RatedAdapter(
                    getActivity().getApplicationContext(),
                    R.layout.row_test_rating,
                    items
            );

            listView.setAdapter(adapter);
        }
    }

    public int getItemCount() {
        // The count reflects the active filter: with 10 items and 3 matches it returns 3, and with
        // no items set it returns 0.
        if (null != filteredItems) {
            return filteredItems.size();
        }
        return (items != null) ? items.size() : 0;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorLogger.d("onCreateView");

        View view = inflater.inflate(R.layout.fragment_practice_test_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The empty-list message defaults to empty and is read from the "emptyText" argument only
        // when the app is not the targeted build.
        emptyMessage = "";

        if (getArguments() != null && !LearningToolsApplication.isTargetedApp()) {
            emptyMessage = getArguments().getString("emptyText", "");
        }

        // The empty view starts blank; setItems shows emptyMessage once data arrives.
        emptyText.setText("");
        listView.setEmptyView(emptyText);

        listView.addOnLayoutChangeListener(getLayoutChangeListener());

        // Items delivered before the view existed were skipped by updateUi, so they are displayed
        // here.
        if (items != null) {
            updateUi();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        ErrorLogger.d("onDestroyView");

        // Unbinding nulls listView and emptyText; the binding throws if it is unbound a second
        // time.
        unbinder.unbind();
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    @OnItemClick(R.id.practice_list)
    public void onPracticeListClicked(int position) {
        // The position indexes the current adapter, which wraps the filtered list during a search,
        // so the tapped row maps to the item the user sees.
        Problem problem = adapter.getItem(position).getProblem();

        Bundle bundle = new Bundle();
        bundle.putLong("problemId", problem.getId());
        bundle.putString("problemName", problem.getName());

        // The tap is ignored when the host activity does not implement NavigationListener.
        if (getActivity() instanceof NavigationListener) {
            ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.PracticeTest, bundle);
        }
    }

    /**
     * Determines if a user can access fuzzy search.
     *
     */
    public void setFuzzyEnabled(boolean fuzzyEnabled) {
        this.fuzzyEnabled = fuzzyEnabled;
    }

    /**
     * Sets items to be used to display to the screen.
     *
     * @param items of all the problems
     */
    public void setItems(List<PracticeTestItem> items) {
        this.items = items;

        // emptyText is null before onCreateView and after onDestroyView, so the message is applied
        // only while the view exists.
        if (emptyText != null) {
            emptyText.setText(emptyMessage);
        }

        updateUi();
    }

    /**
     * Updates the UI using {@link RatedAdapter}.
     */
    public final void updateUi() {
        ErrorLogger.d("updateUi");

        // Without an attached activity there is no context for the adapter, and without a view
        // there is no list, so the update is skipped; onCreateView shows the items later.
        if (getActivity() == null || items == null || listView == null) {
            return;
        }

        showProgressDialog(R.string.progress_loading);

        // An active filter is kept across refreshes, so new items do not discard the current
        // search results.
        adapter = new RatedAdapter(
                getActivity().getApplicationContext(),
                R.layout.row_test_rating,
                (filteredItems != null) ? filteredItems : items
        );

        loaded = true;
        listView.setAdapter(adapter);

        if (getActivity() instanceof SearchableDrawerActivity) {
            SearchableDrawerActivity activity = (SearchableDrawerActivity) getActivity();
            // Search is enabled only when there is at least one item to search.
            activity.setSearchEnabled(items != null && !items.isEmpty());
        }

        // The progress dialog is hidden here only when the adapter is empty.
        if (adapter.getCount() == 0) {
            hideProgressDialog();
        }
    }
}
