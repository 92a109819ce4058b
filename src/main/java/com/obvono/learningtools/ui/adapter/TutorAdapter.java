/*
 * Lists tutors, each row showing a rounded photo, the name, the education history and up to four
 * subjects chosen through an optional filter id, plus view and request buttons. getView reuses
 * rows through the ViewHolder kept in each row's tag. On every bind it wires the click handlers to
 * the current tutor and forwards clicks to the optional TutorClickListener. A single StringBuilder
 * field is reused to build both the education text and the subject text for every row.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;

import java.util.List;

import androidx.core.content.ContextCompat;
import unnamed.Education;
import unnamed.ImageLoader;
import unnamed.SubjectItem;
import unnamed.Tutor;
import unnamed.TutorClickListener;
import unnamed.TutorSubjects;

public class TutorAdapter extends ArrayAdapter<Tutor> {
    public final ImageLoader imageLoader;
    public int itemLayoutId;
    /**
     * Handed unchanged to TutorSubjects.filter to pick which subjects a row lists; it may be null.
     */
    public Long filterId;
    /**
     * May be null, in which case all three click handlers do nothing.
     */
    public TutorClickListener listener;
    /**
     * Scratch buffer shared by every row and by both text blocks; each use starts from length
     * zero, so it only works while getView runs on one thread at a time.
     */
    public StringBuilder rowText = new StringBuilder();
    /**
     * The row tint colour at alpha 128 out of 255, so tinted rows are about half transparent.
     */
    public int tintColor;
    public int plainColor;
    /**
     * Both are read as integer resources and passed unchanged to the image loader.
     */
    public int imageRadius;
    public int imageMargin;

    public static class ViewHolder {
        @BindView(R.id.tutor_image) public ImageView tutorImage;
        @BindView(R.id.tutor_name) public TextView tutorName;
        @BindView(R.id.tutor_education) public TextView tutorEducation;
        @BindView(R.id.tutor_subjects) public TextView tutorSubjects;
        @BindView(R.id.view_button) public Button viewButton;
        @BindView(R.id.request_button) public Button requestButton;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public TutorAdapter(Context context, ImageLoader imageLoader, int layoutId, List<Tutor> itemList, Long filterId, TutorClickListener listener) {
        super(context, layoutId, itemList);
        this.imageLoader = imageLoader;
        this.itemLayoutId = layoutId;
        this.filterId = filterId;
        this.listener = listener;
        this.plainColor = Color.TRANSPARENT;
        int baseColor = ContextCompat.getColor(getContext(), R.color.TutorListRowTint);
        this.tintColor = Color.argb(128, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));

        Resources resources = context.getResources();
        imageRadius = resources.getInteger(R.integer.round_image_radius);
        imageMargin = resources.getInteger(R.integer.round_image_margin);
    }

    /**
     * The button argument is not used, so a tap on the view button reports the same row and tutor
     * as a tap on the row itself.
     */
    private void dispatchViewClick(Tutor item, View row, View button) {
        if (listener != null) {
            listener.onTutorClick(row, item);
        }
    }

    /**
     * Receives the view delivered to the request button's click handler.
     */
    private void dispatchRequestClick(View row) {
        if (listener != null) {
            listener.onRequestClick(row);
        }
    }

    private void dispatchRowClick(Tutor item, View row) {
        if (listener != null) {
            listener.onTutorClick(row, item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Tutor item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            // Set only when the row is inflated, because the label is the same for every row.
            holder.requestButton.setText(R.string.button_tutor_call);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are replaced on every bind because a recycled row still holds handlers that
        // captured its previous tutor.
        final View finalRow = convertView;
        holder.viewButton.setOnClickListener(view -> dispatchViewClick(item, finalRow, view));

        holder.requestButton.setOnClickListener(view -> dispatchRequestClick(view));
        convertView.setOnClickListener(view -> dispatchRowClick(item, view));

        holder.tutorName.setText(item.getName());

        String imageUrl = item.getImageUrl();
        imageLoader.loadRoundedImage(holder.tutorImage, imageUrl, R.drawable.missing_tutor, imageRadius, imageMargin);

        // Rows alternate by position: 0, 2, 4 get the tint and 1, 3, 5 stay transparent.
        convertView.setBackgroundColor(position % 2 == 0 ? tintColor : plainColor);

        rowText.setLength(0);
        // Each entry becomes "institution - degree, year" followed by a blank line.
        for (Education education : item.getEducation()) {
            rowText
                .append(education.getInstitution()).append(" - ")
                .append(education.getDegree()).append(", ")
                .append(education.getYear()).append("\n\n");
        }

        // Drops the final "\n\n" so there is no trailing blank line; a tutor with no education
        // leaves the buffer empty, and the no-data string is shown instead.
        if (rowText.length() > 2) {
            rowText.setLength(rowText.length() - 2);
        }

        holder.tutorEducation.setText(rowText.length() == 0 ? getContext().getString(R.string.tutor_no_data) : rowText.toString());
        // Reset again so the subject text below starts from an empty buffer.
        rowText.setLength(0);

        List<SubjectItem> filteredSubjects = TutorSubjects.filter(item, filterId);
        int maxSubjects = 4;
        // Number of subjects beyond the first four, e.g. six subjects list four names and then a
        // suffix with 2; with four or fewer this is zero or negative, and no suffix is added.
        int otherSubjects = filteredSubjects.size() - maxSubjects;
        for (int i = 0; i < maxSubjects && i < filteredSubjects.size(); i++) {
            SubjectItem subject = filteredSubjects.get(i);
            rowText.append(subject.getName()).append(", ");
        }

        // Removes the ", " after the last listed name; with no subjects the text stays empty.
        if (rowText.length() > 1) {
            rowText.setLength(rowText.length() - 2);
        }
        if (otherSubjects > 0) {
            rowText.append(' ').append(getContext().getString(R.string.tutor_other_subject_count, otherSubjects));
        }
        holder.tutorSubjects.setText(rowText.toString());

        return convertView;
    }

}
