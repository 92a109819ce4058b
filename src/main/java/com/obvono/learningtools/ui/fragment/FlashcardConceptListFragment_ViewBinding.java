/*
 * Binds FlashcardConceptListFragment's list view and empty-text view and forwards list item
 * clicks, by position, to onSubjectNodeClicked. unbind clears both fields and the listener, and it
 * throws if called twice.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class FlashcardConceptListFragment_ViewBinding implements Unbinder {
  public FlashcardConceptListFragment target;

  public View flashcardListView;

  public FlashcardConceptListFragment_ViewBinding(final FlashcardConceptListFragment target,
      View source) {
    this.target = target;

    View view;
    // The list view is both a bound field and the click source, so it is kept in flashcardListView
    // for unbind.
    view = Utils.findRequiredView(source, R.id.flashcard_list, "field 'listView' and method 'onSubjectNodeClicked'");
    target.listView = Utils.castView(view, R.id.flashcard_list, "field 'listView'", ListView.class);
    flashcardListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onSubjectNodeClicked(position);
      }
    });
    target.emptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    FlashcardConceptListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's null checks on listView and emptyText skip view updates until
    // onCreateView binds again.
    target.listView = null;
    target.emptyText = null;

    ((AdapterView<?>) flashcardListView).setOnItemClickListener(null);
    flashcardListView = null;
  }
}
