/*
 * Lists concept nodes built from subject nodes and filters them by search queries from the hosting
 * activity. setSubjectNodes converts and stores the nodes in allNodes, reruns any active search
 * and rebuilds the adapter through refreshAdapter. onCreateView does the same rebuild if data
 * arrived before the views existed. A non-null filteredNodes marks an active search: onSearchQuery
 * fills it, and onSearchCleared sets it back to null and shows allNodes again. Clicking a row
 * navigates to that concept, passing its id and name.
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

import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.SearchableDrawerActivity;
import com.obvono.learningtools.ui.activity.VTActivity;
import com.obvono.learningtools.ui.adapter.HierarchyNodeAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityComponent;
import unnamed.AnalyticsKeys;
import unnamed.BaseFragment;
import unnamed.ComponentHolder;
import unnamed.ErrorLogger;
import unnamed.HierarchyNode;
import unnamed.HierarchyNodes;
import unnamed.NavigationListener;
import unnamed.SearchListener;
import unnamed.StringSimilarity;
import unnamed.SubjectNode;

public class LearnConceptListFragment extends BaseFragment implements SearchListener {

    @BindView(R.id.concept_list)
    public ListView listView;

    @BindView(android.R.id.empty)
    public TextView emptyText;

    /**
     * Null until setSubjectNodes runs; refreshAdapter and onSearchQuery do nothing while it is
     * null.
     */
    public List<HierarchyNode> allNodes;
    /**
     * Non-null only during a search, and refreshAdapter uses it in place of allNodes.
     */
    public List<HierarchyNode> filteredNodes;
    public HierarchyNodeAdapter adapter;

    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_learn_concept_list, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // The activity must implement ComponentHolder, or the cast fails. With no component the
        // method returns null before injection.
        ActivityComponent activityComponent = ((ComponentHolder) getActivity()).getComponent();
        if (activityComponent == null) {
            return null;
        }

        activityComponent.inject(this);

        // Blank until data arrives, so no empty message shows while loading.
        emptyText.setText("");
        listView.setEmptyView(emptyText);

        listView.addOnLayoutChangeListener(getLayoutChangeListener());

        // Data set before the view existed is shown now.
        if(null != allNodes) {
            refreshAdapter();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ErrorLogger.d("onDestroyView");
        unbinder.unbind();
        super.onDestroyView();
    }

    public final void refreshAdapter() {
        if (getContext() == null || allNodes == null || listView == null) {
            // Not attached, no data or no view yet; onCreateView calls this again.
            return;
        }

        showProgressDialog(R.string.progress_loading);
        adapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, filteredNodes == null ? allNodes : filteredNodes);
        loaded = true;
        listView.setAdapter(adapter);
        if (getActivity() instanceof SearchableDrawerActivity) {
            SearchableDrawerActivity searchableDrawerActivity = (SearchableDrawerActivity) getActivity();
            // Search is offered only when there are nodes: a null or empty list gives false.
            searchableDrawerActivity.setSearchEnabled(allNodes == null ? false : allNodes.isEmpty() ? false : true);
        }

        // With no rows, the progress dialog is hidden here at once.
        if (adapter.getCount() == 0) {
            hideProgressDialog();
        }
    }

    public void setSubjectNodes(List<SubjectNode> subjectNodes) {
        ErrorLogger.d("set subject nodes");

        allNodes = HierarchyNodes.fromSubjectNodes(subjectNodes);

        // Checks the input list, so an empty subject list sets the no-content message.
        if (subjectNodes.isEmpty()) {
            if (null != emptyText) {
                emptyText.setText(R.string.message_no_concept_test);
            }
        }
        // An active search is run again over the new nodes, so it never shows the old ones.
        if (filteredNodes != null && getActivity() instanceof SearchableDrawerActivity) {
            onSearchQuery(((SearchableDrawerActivity) getActivity()).searchQuery);
        }

        // Runs after the search rerun, so the adapter is built from the refreshed filteredNodes.
        refreshAdapter();
    }

    @OnItemClick(R.id.concept_list)
    public void onSubjectNodeClicked(int position) {
        // A null item is ignored.
        HierarchyNode node = adapter.getItem(position);
        if (node == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putLong("subjectNodeId", node.getId());
        args.putString("subjectNodeName", node.getName());

        // Analytics are tracked only when navigation can happen.
        if (getActivity() instanceof NavigationListener) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.LearnConceptList)
                    .action(AnalyticsKeys.Action.Selected)
                    .put(AnalyticsKeys.Key.TestId, node.getId())
                    .put(AnalyticsKeys.Key.TestName, node.getName())
                    .build());
            ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.LearnConcept, args);
        }
    }

    @Override
    public void onSearchQuery(String text) {

        ErrorLogger.d("Performing search for %s", text);

        if (allNodes == null) {
            return;
        }

        ((VTActivity) getActivity()).setTitleText(getString(R.string.title_searched, text));

        // A new list on each query, so a query always filters the full node list rather than the
        // previous result.
        filteredNodes = new ArrayList<HierarchyNode>();

        String criteria = text.toLowerCase();
        final StringSimilarity stringSimilarity = new StringSimilarity();
        for (HierarchyNode node : allNodes) {
            String nodeNameLower = node.getName().toLowerCase();
            // Example: the query "Bio" becomes "bio" and matches "Cell Biology" because the name
            // contains it.
            if (nodeNameLower.contains(criteria)) {
                filteredNodes.add(node);
            } else {
                // Fall back to a fuzzy match on each word of the name.
                String[] nodeNameTokens = nodeNameLower.split(" ");
                for (String nodeNameToken : nodeNameTokens) {
                    double nodeNameScore = stringSimilarity.similarity(nodeNameToken, criteria);
                    // One word scoring above 0.7 is enough, and break keeps the node from being
                    // added twice.
                    if (nodeNameScore > .7) {
                        filteredNodes.add(node);
                        break;
                    }
                }
            }
        }

        // Built even while the views are unbound; onCreateView later calls refreshAdapter, which
        // builds a fresh adapter from filteredNodes.
        adapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, filteredNodes);

        // While the views are unbound, onCreateView shows the filter later.
        if (emptyText != null) {
            emptyText.setText(getString(R.string.message_no_test_filter, text));
        }
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onSearchCleared() {
        // Nothing to do when no search is active.
        if (filteredNodes == null) {
            return;
        }
        filteredNodes = null;
        ErrorLogger.d("Search was cancelled, return to showing all data");
        if (emptyText != null) {
            emptyText.setText(R.string.message_no_concept_test);
        }
        adapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, allNodes);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
}
