/*
 * Adds a search action to a drawer activity and passes search state to every attached fragment
 * implementing SearchListener. A submitted search arrives in onNewIntent as ACTION_SEARCH, is
 * recorded and pushed to the fragments, and then the search view is collapsed. A collapse made by
 * the user clears the search instead. The query and the active flag survive saved instance state,
 * and the query is written back into the box on the next expand.
 */
package com.obvono.learningtools.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.obvono.learningtools.mcat.R;

import unnamed.ErrorLogger;
import androidx.core.view.MenuItemCompat;
import unnamed.SearchListener;

public class SearchableDrawerActivity extends DrawerActivity {

  /**
   * True between applySearch and clearSearch; kept across instance state.
   */
  public boolean searchInvoked;
  public String searchQuery;
  /**
   * Set on expand and reset in onNewIntent before the code collapses the view, so that collapse
   * skips clearSearch and keeps the search just applied.
   */
  public boolean searchExpanded = false;
  public boolean searchEnabled = true;
  public Menu optionsMenu;

  public void clearSearch() {
    searchInvoked = false;

    for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof SearchListener) {
        ((SearchListener) fragment).onSearchCleared();
      }
    }
  }

  public void applySearch(String query) {
    searchInvoked = true;
    searchQuery = query;

    for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof SearchListener) {
        ((SearchListener) fragment).onSearchQuery(query);
      }
    }
  }

  public void onSearchExpanded() {
    // Hook for subclasses
  }

  /** Hook for subclasses that reset their search (their overrides call clearSearch). */
  public void onSearchCleared() {
  }

  @SuppressWarnings("SameParameterValue")
  public void setSearchEnabled(boolean enabled) {
    // Only a real change invalidates the menu, which makes onCreateOptionsMenu run again and apply
    // the new visibility.
    if (this.searchEnabled != enabled) {
      this.searchEnabled = enabled;

      invalidateOptionsMenu();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Subclasses inflate a menu holding R.id.action_search before calling this method; without
    // that item only an error is logged.
    optionsMenu = menu;

    // Search
    final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    final MenuItem searchMenuItem = menu.findItem(R.id.action_search);

    if (searchMenuItem != null) {
      searchMenuItem.setVisible(searchEnabled);

      SearchView searchView = (SearchView) searchMenuItem.getActionView();
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

      MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
          if (searchExpanded) {
            clearSearch();
          }

          return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
          searchExpanded = true;
          drawerLayout.closeDrawers();

          if (!TextUtils.isEmpty(searchQuery) && item.getActionView() instanceof SearchView) {
            final SearchView searchView = (SearchView) item.getActionView();
            // The stored query is put back 50 ms later through a Handler, with submit false, so
            // the text reappears without sending a new search.
            new Handler().postDelayed(() -> applySearchQuery(searchView), 50);
          }

          onSearchExpanded();

          return true;
        }

        private void applySearchQuery(SearchView searchView) {
          searchView.setQuery(searchQuery, false);
        }
      });
    } else {
      // We can still continue if we can't find the search menu button.
      ErrorLogger.e("Unable to find search menu, search will not be enabled");
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      searchExpanded = false;
      applySearch(intent.getStringExtra(SearchManager.QUERY));

      if (optionsMenu != null) {
        final MenuItem menuItem = optionsMenu.findItem(R.id.action_search);

        if (menuItem != null) {
          menuItem.collapseActionView();
        }
      }
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // searchString is written only for a non-null query, so a missing key leaves searchQuery null.
    searchInvoked = savedInstanceState.getBoolean("searchInvoked");
    searchQuery = savedInstanceState.getString("searchString");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("searchInvoked", searchInvoked);

    if (searchQuery != null) {
      outState.putString("searchString", searchQuery);
    }
  }
}
