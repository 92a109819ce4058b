/*
 * Backs a spinner of subjects, drawing both the closed spinner and its drop-down list from one
 * layout. bindItemView inflates or reuses a row, sets the name in the sub-text color and hides
 * rows whose name is empty. getView and getDropDownView each call it first and then apply their
 * own styling. The drop-down marks the subject whose id equals selectedId.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import unnamed.DeviceInfo;
import unnamed.Subject;

public class SubjectSpinnerAdapter extends ArrayAdapter<Subject> {

    public int layoutResId;
    public int dropDownPadding;
    /**
     * -1 means no subject is marked; the value is compared with Subject ids in getDropDownView.
     */
    public long selectedId = -1;

    public SubjectSpinnerAdapter(Context context, int layoutResId, List<Subject> subjects) {
        super(context, layoutResId, subjects);
        this.layoutResId = layoutResId;
        // 8 dp converted to pixels once, then used on all four sides of every drop-down row.
        this.dropDownPadding = (int) DeviceInfo.dpToPx(context, 8.0F);
    }

    public final View bindItemView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Subject item = getItem(position);
        viewHolder.subjectText.setText(item.getName());
        viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavSubText));
        // An empty or null name hides the row but leaves it in the adapter, so positions still
        // match the list.
        if (TextUtils.isEmpty(item.getName())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        view = bindItemView(position, view, parent);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Subject item = getItem(position);
        // Color and text are reset first, because a recycled row may still carry an earlier
        // selected item's check mark and color.
        viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavSubText));
        viewHolder.subjectText.setText(item.getName());
        if (selectedId != -1) {
            if (item.getId() == selectedId) {
                viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavText));
                // The selected row gets the NavText color and its name formatted into
                // lead_check_mark.
                String text = getContext().getString(R.string.lead_check_mark, item.getName());
                viewHolder.subjectText.setText(text);
            }
        }
        // A subject with id -1 is drawn in italics; the typeface is set on every call so that
        // recycled rows lose it again.
        int typeface = item.getId() == -1 ? Typeface.ITALIC : Typeface.NORMAL;
        viewHolder.subjectText.setTypeface(null, typeface);

        view.setPadding(dropDownPadding, dropDownPadding, dropDownPadding, dropDownPadding);
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = bindItemView(position, view, parent);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Subject item = getItem(position);
        viewHolder.subjectText.setText(item.getName());
        viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavSubText));
        return view;
    }

    public static class ViewHolder {
        @BindView(R.id.subject_text)
        public TextView subjectText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
