/*
 * Renders a tree flattened into a list; each row shows a node's name, styled by whether the node
 * is a leaf and indented by its depth. Colors are resolved once in the constructor. getView reuses
 * recycled rows through the ViewHolder tag and restyles every row on each call, so no earlier
 * node's look carries over.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;

import java.util.List;

import androidx.core.content.ContextCompat;
import unnamed.HierarchyNode;

public class HierarchyNodeAdapter extends ArrayAdapter<HierarchyNode> {

    public int layoutResId;
    public int detailTextColor;
    public int titleTextColor;

    public HierarchyNodeAdapter(Context context, int layoutResId, List<HierarchyNode> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        // Leaves use the detail color and inner nodes the title color; both are looked up here
        // once rather than for every row.
        this.detailTextColor = ContextCompat.getColor(getContext(), R.color.ListItemDetailText);
        this.titleTextColor = ContextCompat.getColor(getContext(), R.color.ListItemTitleText);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        HierarchyNode item = getItem(position);
        viewHolder.node.setText(item.getName());
        boolean isLeaf = item.isLeaf();
        viewHolder.node.setTextColor(isLeaf ? detailTextColor : titleTextColor);
        viewHolder.node.setTypeface(null, isLeaf ? Typeface.NORMAL : Typeface.BOLD);
        // Indentation is 24 raw pixels per level, so depth 0 gets none and depth 2 gets 48.
        // Padding is reset on every call because rows are recycled.
        view.setPadding(item.getDepth() * 24, 0, 0, 0);
        return view;
    }

    public static class ViewHolder {
        @BindView(R.id.hierarchy_node_name)
        public TextView node;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
