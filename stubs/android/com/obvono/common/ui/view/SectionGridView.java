/* Stand-in for the maker's common library (com.obvono.common), which can't be had. */
package com.obvono.common.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.SectionGroup;
import unnamed.SubjectItem;

/**
 * Subject buttons in a grid under the headers of their groups. A filter keeps the buttons whose
 * name holds the text; with none left, the "no results" text shows.
 */
public class SectionGridView extends LinearLayout {
    /** A button of the grid was clicked. */
    public interface OnSectionClickedListener {
        void onSectionClicked(SectionGridView view, SectionGroup group, SubjectItem item);
    }

    private static final int COLUMNS = 2;

    private final List<SectionGroup> headers = new ArrayList<>();
    private OnSectionClickedListener listener;
    private int noResultsStringResId;
    private String filter;

    public SectionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setNoResultsStringResId(int noResultsStringResId) {
        this.noResultsStringResId = noResultsStringResId;
    }

    public void setOnSectionClickedListener(OnSectionClickedListener listener) {
        this.listener = listener;
    }

    public void setHeaders(List<SectionGroup> groups) {
        headers.clear();
        headers.addAll(groups);
        rebuild();
    }

    public boolean hasData() {
        return !headers.isEmpty();
    }

    /** Shows only the buttons whose name holds the text, ignoring case; null shows all. */
    public void filter(String text) {
        filter = text == null ? null : text.toLowerCase();
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int shown = 0;
        for (SectionGroup group : headers) {
            GridLayout grid = new GridLayout(getContext());
            grid.setColumnCount(COLUMNS);
            for (SubjectItem item : group.items) {
                if (filter != null && !item.displayName.toLowerCase().contains(filter)
                        && !item.getName().toLowerCase().contains(filter)) {
                    continue;
                }
                Button button = new Button(getContext());
                button.setText(item.displayName);
                button.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSectionClicked(this, group, item);
                    }
                });
                grid.addView(button);
            }
            if (grid.getChildCount() > 0) {
                TextView header = new TextView(getContext());
                header.setText(group.title);
                header.setTypeface(null, Typeface.BOLD);
                addView(header);
                addView(grid);
                shown += grid.getChildCount();
            }
        }
        if (shown == 0 && hasData() && noResultsStringResId != 0) {
            TextView empty = new TextView(getContext());
            empty.setText(noResultsStringResId);
            addView(empty);
        }
    }
}
