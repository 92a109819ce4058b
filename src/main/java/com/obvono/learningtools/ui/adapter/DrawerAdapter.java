/*
 * Shows navigation drawer entries as either titled rows or separators. It uses two view types, so
 * the list hands a recycled row back only to an item of the same kind. Titled rows keep a
 * ViewHolder in their tag, while separator rows have none and are never bound or selectable.
 */
package com.obvono.learningtools.ui.adapter;

import android.annotation.SuppressLint;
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

import unnamed.DrawerItem;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, int layoutResourceId, List<DrawerItem> items) {
        super(context, layoutResourceId, items);
    }

    /**
     * Returns 1 for a separator and 0 for any other entry; both values must stay below
     * getViewTypeCount.
     */
    @Override public int getItemViewType(int position) {
        return getItem(position).isSeparator() ? 1 : 0;
    }

    @Override public @SuppressLint("SetTextI18n") View getView(int position, View view, ViewGroup parent) {
        boolean isSeparator = (getItemViewType(position) == 1);
        ViewHolder viewHolder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!isSeparator) {
                view = inflater.inflate(R.layout.row_drawer, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = inflater.inflate(R.layout.row_drawer_separator, parent, false);
            }
        } else {
            // A recycled separator row has no tag, so viewHolder stays null here and the null
            // check below skips binding.
            viewHolder = (ViewHolder) view.getTag();
        }

        if (!isSeparator && viewHolder != null) {
            final DrawerItem item = getItem(position);
            viewHolder.drawerTitle.setText(item.getTitle());
            // A null text color leaves the label with whatever color the row view already has.
            if (item.getTextColor() != null) {
                viewHolder.drawerTitle.setTextColor(item.getTextColor());
            }
        }
        return view;
    }

    @Override public boolean isEnabled(int position) {
        // Separators cannot be selected
        return !getItem(position).isSeparator();
    }

    /**
     * Must equal the number of distinct values that getItemViewType can return.
     */
    @Override public int getViewTypeCount() {
        return 2;
    }

    public static class ViewHolder {
        @BindView(R.id.drawer_label)
        public TextView drawerTitle;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
