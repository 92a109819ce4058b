/*
 * Fills rows of subject buttons, each showing a subject's name and its image. getView inflates a
 * row only when it is not given a recycled one, and keeps the bound views in a ViewHolder stored
 * as the row's tag. On every call it rebinds the text and image for the position, loading the
 * image through the injected ImageLoader from the https form of the subject's URL or from a
 * default icon.
 */
package com.obvono.learningtools.ui.adapter;

import android.content.Context;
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

import unnamed.Subject;
import unnamed.ImageLoader;
import unnamed.StringUtils;

public class CategoryButtonAdapter extends ArrayAdapter<Subject> {

    public static String toHttps(String url) {
        if (url != null && url.toLowerCase().startsWith("http:")) {
            return "https:" + url.substring(5);
        }
        return url;
    }

    public final int layoutResId;
    public final ImageLoader imageLoader;

    public CategoryButtonAdapter(Context context, ImageLoader imageLoader, int layoutResId, List<Subject> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.imageLoader = imageLoader;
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
        Subject item = getItem(position);
        viewHolder.categoryText.setText(item.getName());
        String url = toHttps(item.getImageUrl());
        // The emptiness check is made on the raw URL, so an empty or missing one falls back to the
        // default icon.
        if (!StringUtils.isEmpty(item.getImageUrl())) {
            imageLoader.loadUrl(viewHolder.categoryImage, url);
        } else {
            imageLoader.loadResource(viewHolder.categoryImage, R.drawable.category_button_default_subject_icon);
        }
        return view;
    }

    public static class ViewHolder {
        @BindView(R.id.category_button)
        public TextView categoryText;
        @BindView(R.id.category_image)
        public ImageView categoryImage;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
