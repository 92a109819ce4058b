/*
 * Fills a grid with one cell per Subject, inflating the given layout for new cells and reusing
 * recycled ones. Each cell stores its ViewHolder in its tag, so on reuse only the name text is set
 * again.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;

import java.util.List;

import unnamed.Subject;

/** Grid adapter for the subject buttons of the tutoring subject tree: each cell shows the subject's name. */
public class SubjectButtonAdapter extends ArrayAdapter<Subject> {
    public final int layoutResId;

    public SubjectButtonAdapter(Context context, int layoutResId, List<Subject> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled cell already holds the ViewHolder set in its tag when it was inflated, so the
        // lookup is skipped.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.subject.setText(getItem(position).getName());
        return view;
    }

    /**
     * The layout passed to the constructor must contain subject_button, which Butter Knife binds
     * here.
     */
    public static class ViewHolder {
        @BindView(R.id.subject_button)
        public TextView subject;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
