/*
 * Lists flash-card stacks; each row shows the stack's name and a badge with its number of cards
 * over a tinted card background. A row is inflated only when no recycled view is passed, and at
 * that point the background bitmap is drawn and the ViewHolder is stored in the tag. Later calls
 * with the same view reuse both and only rewrite the name and the count.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;

import java.util.List;

import unnamed.DrawableUtils;
import androidx.core.content.ContextCompat;
import unnamed.Problem;
import unnamed.StackUtils;

public class FlashCardMakerAdapter extends ArrayAdapter<Problem> {
    public int layoutResId;

    public FlashCardMakerAdapter(Context context, int layoutResId, List<Problem> topics) {
        super(context, layoutResId, topics);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);

            // The background is built once per inflated row, not on every bind, because it does
            // not depend on the item. It is an SVG asset tinted with the button background color
            // and sized to flash_card_size pixels.
            Resources res = getContext().getResources();
            int size = res.getDimensionPixelSize(R.dimen.flash_card_size);
            int color = ContextCompat.getColor(getContext(), R.color.ButtonBackground);
            Bitmap bitmap = DrawableUtils.toBitmap(DrawableUtils.loadSvg(getContext(), color, "flash_card_background.svg", size));
            ImageView imageView = view.findViewById(R.id.image_flash_card);
            imageView.setImageBitmap(bitmap);

            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Problem topic = getItem(position);
        viewHolder.stackName.setText(topic.getName());
        List<?> flashCards = StackUtils.cardsOf(topic);
        // The badge is the plain count of cards from StackUtils: a stack of 12 cards shows "12",
        // and an empty stack shows "0".
        String badgeText = String.format("%d", flashCards.size());
        viewHolder.badgeText.setText(badgeText);
        return view;
    }

    public static class ViewHolder {
        @BindView(R.id.stack_name)
        public TextView stackName;
        @BindView(R.id.badge_text)
        public TextView badgeText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
