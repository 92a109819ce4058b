/*
 * Builds three DrawerItems and checks the views DrawerAdapter makes for them: a titled row, a
 * separator made by the no-argument constructor, and a promo row built from the first PromoLink
 * parsed out of two string resources. The checks cover text, colour, selectability, view types and
 * reuse of a recycled view.
 */
package com.obvono.learningtools.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawerItem;
import unnamed.PromoLink;

/** The drawer's rows as the drawer builds them: titled rows, separators, promo rows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {
    @Test
    public void titledRowsSeparatorsAndOrangePromoRows() {
        Context context = RuntimeEnvironment.getApplication();
        int orange = ContextCompat.getColor(context, R.color.ThemeOrange);
        // PromoLink.fromStrings pairs the promo text resource with the link resource; only the
        // first link is used here.
        List<PromoLink> promos = PromoLink.fromStrings(context.getString(R.string.app_promo_text),
                context.getString(R.string.app_promo_link));
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(0, context.getString(R.string.drawer_diagnostic_test)));
        // An item built with no arguments stands for a separator.
        items.add(new DrawerItem());
        // The promo item carries its title, the orange theme colour for its text, and the link's
        // index so a click can be traced back to the link.
        items.add(new DrawerItem(11, null, promos.get(0).getTitle(), orange, promos.get(0).getIndex()));
        DrawerAdapter adapter = new DrawerAdapter(context, R.layout.row_drawer, items);
        FrameLayout parent = new FrameLayout(context);

        TextView first = (TextView) adapter.getView(0, null, parent);
        assertEquals(context.getString(R.string.drawer_diagnostic_test), first.getText().toString());
        assertTrue(adapter.isEnabled(0));

        View separator = adapter.getView(1, null, parent);
        assertFalse(separator instanceof TextView);
        assertFalse("separators cannot be selected", adapter.isEnabled(1));
        // Separators form a second view type, numbered 1. ListView only hands a view back for
        // reuse to a row of the same type, so a separator's view is never given to a titled row.
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(1, adapter.getItemViewType(1));

        TextView promo = (TextView) adapter.getView(2, null, parent);
        assertEquals(promos.get(0).getTitle(), promo.getText().toString());
        assertEquals(orange, promo.getCurrentTextColor());
        // The promo item keeps index 0, the position of its link in the parsed list.
        assertEquals(Integer.valueOf(0), adapter.getItem(2).getPromoIndex());

        // The promo's TextView is reused as convertView for the titled row. It must take the new
        // title rather than keep the promo text.
        TextView recycled = (TextView) adapter.getView(0, promo, parent);
        assertEquals(context.getString(R.string.drawer_diagnostic_test), recycled.getText().toString());
    }
}
