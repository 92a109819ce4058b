/*
 * Lists practice tests indented by depth; each row shows the problem's name, up to five colored
 * rating bars with a level text, a time estimate, and a medal once the test has been taken. A row
 * is inflated only when no recycled view is passed. At that point the clock label gets an icon
 * font, and colors and the medal bitmap are cached in adapter fields shared by all rows. Binding
 * runs on every call, so recycled rows keep nothing from their earlier item.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;

import java.util.List;

import unnamed.DrawableUtils;
import androidx.core.content.ContextCompat;
import unnamed.Problem;
import unnamed.TimeUtils;

public class RatedAdapter extends ArrayAdapter<PracticeTestItem> {

    public int layoutResId;
    public int detailTextColor;
    public int titleTextColor;
    /**
     * Set whenever a row is inflated and then shared by all rows.
     */
    public Bitmap medalBitmap;

    public RatedAdapter(Context context, int layoutResId, List<PracticeTestItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Resources res = getContext().getResources();
        int imageSize = res.getDimensionPixelSize(R.dimen.rating_row_size);
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
            TextView iconLabel = view.findViewById(R.id.clock_icon);
            if (iconLabel != null) {
                iconLabel.setTypeface(typeface);
            }
            // These adapter-wide values are reloaded on each inflation; rows bound from recycled
            // views rely on an earlier inflation having set them.
            this.detailTextColor = ContextCompat.getColor(getContext(), R.color.ListItemDetailText);
            this.titleTextColor = ContextCompat.getColor(getContext(), R.color.ListItemTitleText);
            this.medalBitmap = DrawableUtils.toBitmap(DrawableUtils.loadSvg(getContext(), "test_complete.svg", imageSize));
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PracticeTestItem item = getItem(position);
        Problem problem = item.getProblem();
        viewHolder.subject.setText(problem.getName());
        boolean isLeaf = item.isLeaf();
        viewHolder.subject.setTextColor(isLeaf ? detailTextColor : titleTextColor);
        viewHolder.subject.setTypeface(null, isLeaf ? Typeface.NORMAL : Typeface.BOLD);
        // The cast to int drops any fraction of the rating, and bindRating expects a value from 0
        // to 5.
        viewHolder.bindRating(getContext(), (int) problem.getRating());
        viewHolder.bindTestTime(problem.getTimeEstimate());
        Bitmap image = null;
        PracticeTestItem.Result.Status status = item.getResult().getStatus();
        // Any status other than NotTaken shows the medal; otherwise null is passed, which clears a
        // medal left on a recycled row.
        if (status != PracticeTestItem.Result.Status.NotTaken) {
            image = medalBitmap;
        }
        viewHolder.testPerfMedal.setImageBitmap(image);
        // Depths 0 and 1 get no indent and each further level adds 24 pixels, so depth 3 is
        // indented 48.
        int padding = item.getDepth() > 0 ? (item.getDepth() - 1) * 24 : 0;
        view.setPadding(padding, 0, 0, 0);
        return view;
    }

    public static class ViewHolder {
        @BindView(R.id.subject_name)
        public TextView subject;
        @BindView(R.id.level_text)
        public TextView level;
        @BindView(R.id.rating_zone)
        public View ratingZone;
        @BindView(R.id.rating_one)
        public View ratingOne;
        @BindView(R.id.rating_two)
        public View ratingTwo;
        @BindView(R.id.rating_three)
        public View ratingThree;
        @BindView(R.id.rating_four)
        public View ratingFour;
        @BindView(R.id.rating_five)
        public View ratingFive;
        @BindView(R.id.test_time)
        public TextView testTime;
        @BindView(R.id.test_perf_medal)
        public ImageView testPerfMedal;

        public View[] ratingViews;
        /**
         * Color resources indexed by rating: entry 0 is for unrated and entries 1 to 5 for each
         * level, so there are six colors for five bars.
         */
        public int[] ratingColors;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            ratingViews = new View[]{
                    ratingOne,
                    ratingTwo,
                    ratingThree,
                    ratingFour,
                    ratingFive
            };
            ratingColors = new int[] {
                    R.color.RatingNA,
                    R.color.Rating1,
                    R.color.Rating2,
                    R.color.Rating3,
                    R.color.Rating4,
                    R.color.Rating5
            };
        }

        /**
         * Rating 0 hides the whole zone and shows the unrated text; any other rating must be 1 to
         * 5 to index ratingColors. Rating 3, for example, shows bars one to three, hides bars four
         * and five, tints all of them Rating3 and formats the level text with 3.
         */
        public void bindRating(Context context, int rating) {
            if (rating != 0) {
                ratingZone.setVisibility(View.VISIBLE);
                level.setText(context.getString(R.string.test_level, rating));
                int color = ContextCompat.getColor(context, ratingColors[rating]);
                for(int i = 0; i < ratingViews.length; i++) {
                    ratingViews[i].setVisibility(rating >= i + 1 ? View.VISIBLE : View.GONE);
                    ratingViews[i].setBackgroundColor(color);
                }
            } else {
                ratingZone.setVisibility(View.GONE);
                level.setText(R.string.test_level_unrated);
            }
        }

        /**
         * Zero seconds shows the fixed no-estimate text; any other value, negative ones included,
         * goes to TimeUtils.formatDuration.
         */
        public void bindTestTime(long timeInSeconds) {
            if (timeInSeconds == 0) {
                testTime.setText(R.string.test_time_no_estimate);
            } else {
                testTime.setText(TimeUtils.formatDuration(timeInSeconds));
            }
        }
    }
}
