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

import unnamed.AnalyticsKeys;
import unnamed.StringSimilarity;
import unnamed.ErrorLogger;
import unnamed.HierarchyNode;
import unnamed.NavigationListener;
import unnamed.BaseFragment;
import unnamed.SearchListener;

/**
 * Displays a list of individual, runnable concept Flashcards
 */
public class FlashcardConceptListFragment extends BaseFragment implements SearchListener {

    /** The nodes that we know about */
    public List<HierarchyNode> allNodes;

    /** Nodes filtered by the search */
    public List<HierarchyNode> filteredNodes;

    /** Unbinds the views for butterknife */
    public Unbinder unbinder;

    /** List view that contains the node list */
    @BindView(R.id.flashcard_list)
    public ListView listView;

    /** The view that is shown when the list is empty */
    @BindView(android.R.id.empty)
    public TextView emptyText;

    /** Adapter that backs our list view */
    public HierarchyNodeAdapter nodeAdapter;

    /**
     * Keeps a node when its lowercase name contains the query, or when any space-separated word in
     * it scores above 0.7 similarity to the query.
     */
    @Override
    public void onSearchQuery(String searchText) {
        // Searches that arrive before setProblems has supplied data are ignored.
        if (allNodes == null) {
            return;
        }

        ((VTActivity) getActivity()).setTitleText(getString(R.string.title_searched, searchText));

        filteredNodes = new ArrayList<HierarchyNode>();
        String query = searchText.toLowerCase();
        StringSimilarity stringMatcher = new StringSimilarity();

        for (HierarchyNode node : allNodes) {
            String nodeName = node.getName().toLowerCase();
            if (nodeName.contains(query)) {
                filteredNodes.add(node);
            } else {
                String[] spaceSegments = nodeName.split(" ");
                for (String word : spaceSegments) {
                    // Each node is added at most once, because the loop breaks at the first
                    // matching word.
                    if (stringMatcher.similarity(word, query) > .7) {
                        filteredNodes.add(node);
                        break;
                    }
                }
            }
        }

        nodeAdapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, filteredNodes);
        // The empty message names the query, so a search that matches nothing explains why the
        // list is empty. While the views are unbound, onCreateView shows the filter later.
        if (emptyText != null) {
            emptyText.setText(getString(R.string.message_no_test_filter, searchText));
        }
        if (listView != null) {
            listView.setAdapter(nodeAdapter);
        }
    }

    @Override
    public void onSearchCleared() {
        // Runs only after a search, so clearing with no filter active changes nothing.
        if (filteredNodes == null) {
            return;
        }

        filteredNodes = null;
        // The view checks are needed because this callback can arrive while the views are unbound
        // and null.
        if (emptyText != null) {
            emptyText.setText(R.string.message_no_concept_flashcards);
        }

        if (allNodes != null) {
            nodeAdapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, allNodes);
            if (listView != null) {
                listView.setAdapter(nodeAdapter);
            }
        }
    }

    /**
     * Counts the filtered list while a search is active, the full list otherwise, and 0 before any
     * nodes are set.
     */
    public int getProblemCount() {
        int count = 0;
        if (filteredNodes != null) {
            count = filteredNodes.size();
        } else if (allNodes != null) {
            count = allNodes.size();
        }
        return count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flashcard_concept_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        emptyText.setText("");
        listView.setEmptyView(emptyText);

        listView.addOnLayoutChangeListener(getLayoutChangeListener());

        // Nodes set before the view existed are shown once the view is created.
        if (allNodes != null) {
            updateAdapter();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        ErrorLogger.log("onDestroyView");
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnItemClick(R.id.flashcard_list)
    public void onSubjectNodeClicked(int position) {
        HierarchyNode node = nodeAdapter.getItem(position);

        if (node != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("problemId", node.getId());
            bundle.putString("problemName", node.getName());

            if (getActivity() instanceof NavigationListener) {
                analytics.track(new AnalyticsKeys.Builder()
                                            .screen(AnalyticsKeys.Screen.FlashcardConceptList)
                                            .action(AnalyticsKeys.Action.Selected)
                                            .put(AnalyticsKeys.Key.TestId, node.getId())
                                            .put(AnalyticsKeys.Key.TestName, node.getName())
                                            .build());

                ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.FlashcardConcept, bundle);
            }
        }
    }

    public void setProblems(List<HierarchyNode> nodes) {
        this.allNodes = nodes;
        // An empty list switches the message to "no flashcards"; a null list leaves the text
        // unchanged.
        if (allNodes != null && allNodes.isEmpty() && emptyText != null) {
            emptyText.setText(R.string.message_no_concept_flashcards);
        }
        // An active search is run again over the new nodes, so it never shows the old ones.
        if (filteredNodes != null && getActivity() instanceof SearchableDrawerActivity) {
            onSearchQuery(((SearchableDrawerActivity) getActivity()).searchQuery);
        }

        updateAdapter();
    }

    public final void updateAdapter() {
        // Does nothing until a context, nodes and the view exist; onCreateView calls it again later.
        if (getContext() == null || allNodes == null || listView == null) {
            return;
        }

        showProgressDialog(R.string.progress_loading);

        // An active filter is kept; setProblems has already run it again over new nodes.
        nodeAdapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, filteredNodes != null ?
                                               filteredNodes : allNodes);
        loaded = true;
        listView.setAdapter(nodeAdapter);

        if (getActivity() instanceof SearchableDrawerActivity) {
            ((SearchableDrawerActivity) getActivity()).setSearchEnabled(allNodes != null && !allNodes.isEmpty());
        }

        // The dialog is dismissed here only for an empty list, since no rows will be drawn;
        // otherwise it stays up.
        if (nodeAdapter.getCount() == 0) {
            hideProgressDialog();
        }
    }
}
