/*
 * Wires a DrawerActivity's views from a given root view and later releases them. The constructor
 * looks up each required view by id and casts it where the field needs a specific type. It stores
 * each view on the target and attaches listeners that forward version-label clicks to
 * versionClicked and list item clicks, by position, to drawerListClicked. The two views that carry
 * listeners are also kept here so unbind can detach them. unbind works once; a second call throws.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class DrawerActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  public DrawerActivity target;

  /**
   * Kept only so unbind can remove the click listener after the target's own field has been
   * cleared.
   */
  public View versionLabelView;

  public View drawerListView;

  public DrawerActivity_ViewBinding(final DrawerActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method that need this view, for the error
    // raised when the id is missing from source.
    view = Utils.findRequiredView(source, R.id.version_label, "field 'versionLabel' and method 'versionClicked'");
    target.versionLabel = Utils.castView(view, R.id.version_label, "field 'versionLabel'", TextView.class);
    versionLabelView = view;
    // The debouncing listener drops rapid repeat taps, so a burst of taps does not call
    // versionClicked several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.versionClicked();
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.appTitle = Utils.findRequiredViewAsType(source, R.id.app_title, "field 'appTitle'", TextView.class);
    target.appTitleSep = Utils.findRequiredView(source, R.id.app_title_sep, "field 'appTitleSep'");
    view = Utils.findRequiredView(source, R.id.drawer_list, "field 'drawerList' and method 'drawerListClicked'");
    target.drawerList = Utils.castView(view, R.id.drawer_list, "field 'drawerList'", ListView.class);
    drawerListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.drawerListClicked(position);
      }
    });
  }

  @Override
  public void unbind() {
    DrawerActivity target = this.target;
    // A second unbind finds target already null and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the target reachable for the field clearing below after the binding
    // itself has let go of it.
    this.target = null;

    target.versionLabel = null;
    target.drawerLayout = null;
    target.appTitle = null;
    target.appTitleSep = null;
    target.drawerList = null;

    // Listeners are removed through the views kept here, because the target's fields were nulled
    // just above.
    versionLabelView.setOnClickListener(null);
    versionLabelView = null;
    ((AdapterView<?>) drawerListView).setOnItemClickListener(null);
    drawerListView = null;
  }
}
