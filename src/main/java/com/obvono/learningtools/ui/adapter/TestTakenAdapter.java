/*
 * Lists past test results, one row per ResultSet, showing the subject name, the test duration,
 * when it was taken and a rounded score percentage on a coloured circle. The constructor picks a
 * 12-hour or 24-hour date pattern from the device setting and builds the three circle backgrounds
 * once. getView reuses recycled rows through the ViewHolder stored in each row's tag and picks the
 * circle from the score band. formatDate applies the same date pattern that getView uses for the
 * attempt time.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;
import unnamed.DrawableUtils;
import unnamed.SubjectNames;
import unnamed.Subject;
import unnamed.ResultSet;
import unnamed.TimeUtils;

public class TestTakenAdapter extends ArrayAdapter<ResultSet> {

    /**
     * Layout inflated for each new row; the same id is also handed to the superclass.
     */
    public int itemLayoutId;
    /**
     * Chosen once from the device's 24-hour setting when the adapter is built, so a later change
     * to that setting is not picked up by this adapter.
     */
    public SimpleDateFormat dateFormat;
    /**
     * These three backgrounds are built once and shared by every row whose score falls in the
     * matching band.
     */
    public LayerDrawable successDrawable;
    public LayerDrawable midDrawable;
    public LayerDrawable failDrawable;

    public static class ViewHolder {
        @BindView(R.id.subject_name) public TextView subject;
        @BindView(R.id.percentage_text) public TextView percentage;
        @BindView(R.id.test_time) public TextView testTime;
        @BindView(R.id.test_attempt) public TextView testAttempt;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public TestTakenAdapter(Context context, int layoutId, List<ResultSet> itemList) {
        super(context, layoutId, itemList);
        itemLayoutId = layoutId;
        if (DateFormat.is24HourFormat(context)) {
            dateFormat = new SimpleDateFormat("MMM dd, yyy HHmm", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("MMM dd, yyy hh:mm a", Locale.getDefault());
        }

        successDrawable = createCircleDrawable(ContextCompat.getColor(getContext(), R.color.TestTakenScoreSuccess));
        midDrawable = createCircleDrawable(ContextCompat.getColor(getContext(), R.color.TestTakenScoreMid));
        failDrawable = createCircleDrawable(ContextCompat.getColor(getContext(), R.color.TestTakenScoreFail));
    }

    /**
     * Builds a filled circle with a ring around it. Size and ring width come from dimension
     * resources, and both colours are derived from the given colour through DrawableUtils.shade
     * with factors 1.1 for the ring and 0.9 for the fill.
     */
    public final LayerDrawable createCircleDrawable(int color) {
        int circleSize = getContext().getResources().getDimensionPixelSize(R.dimen.test_taken_circle_size);
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.test_taken_circle_border);
        int strokeColor = DrawableUtils.shade(color, 1.1f);
        int fillColor = DrawableUtils.shade(color, .9f);

        ShapeDrawable strokeCircle = new ShapeDrawable(new OvalShape());
        strokeCircle.getPaint().setColor(strokeColor);
        strokeCircle.getPaint().setStyle(Paint.Style.STROKE);
        strokeCircle.getPaint().setStrokeWidth(borderSize);
        strokeCircle.getPaint().setAntiAlias(true);
        strokeCircle.setBounds(0, 0, circleSize, circleSize);

        ShapeDrawable fillCircle = new ShapeDrawable(new OvalShape());
        fillCircle.getPaint().setColor(fillColor);
        fillCircle.setBounds(0, 0, circleSize, circleSize);
        // Layer order matters: the fill is drawn first and the ring on top of it.
        Drawable[] drawables = new Drawable[] {fillCircle, strokeCircle };

        LayerDrawable circle = new LayerDrawable(drawables);
        // Both layers are inset by the ring width on every side, which leaves room for the half of
        // the stroke that is drawn outside the oval's edge.
        circle.setLayerInset(0, borderSize, borderSize, borderSize, borderSize);
        circle.setLayerInset(1, borderSize, borderSize, borderSize, borderSize);

        return circle;
    }

    /**
     * Looks up the item through ArrayAdapter.getItem, so the position must lie within the list.
     */
    public String formatDate(int position) {
        ResultSet item = getItem(position);
        return dateFormat.format(item.getDate().getTime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a newly inflated row gets a new holder; a recycled row already carries one in its
        // tag, and the cast below relies on every row having been created in this branch.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResultSet item = getItem(position);
        Subject subject = item.getSubject();
        
        holder.subject.setText(SubjectNames.format(subject));
        holder.testTime.setText(TimeUtils.formatDuration(item.getDuration()));
        holder.testAttempt.setText(dateFormat.format(item.getDate().getTime()));

        // The score is rounded before it is used for both the label and the band, e.g. 99.6
        // becomes 100, 50.5 becomes 51, 50.4 becomes 50.
        long percentage = Math.round(item.getScore());
        holder.percentage.setText(getContext().getString(R.string.test_taken_percent, percentage));
        // Bands: exactly 100 gets the success circle, 51 to 99 the mid circle, and 50 or below the
        // fail circle.
        if (percentage == 100) {
            holder.percentage.setBackground(successDrawable);
        } else if (percentage > 50) {
            holder.percentage.setBackground(midDrawable);
        } else {
            holder.percentage.setBackground(failDrawable);
        }

        return convertView;
    }
}
