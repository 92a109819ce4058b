/*
 * Adds a search action to an activity and relays search state to every attached fragment
 * implementing SearchListener. ACTION_SEARCH intents arriving in onNewIntent apply the query to
 * those fragments and then collapse the search view. A collapse by the user clears the search for
 * them. The query and active flag are kept across saved instance state, and the last query is
 * restored into the box when search is expanded again.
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
import unnamed.SearchListener;

public class SearchableVTActivity extends VTActivity {

  public boolean searchInvoked;
  public String searchQuery;
  /**
   * Guards the collapse listener: only a collapse that follows an expand clears the search.
   */
  public boolean searchExpanded = false;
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

  /** Hook for subclasses: the search has been cleared. */
  public void onSearchCleared() {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Kept so onNewIntent can find and collapse the search item. Subclasses inflate their menu
    // before calling this, or action_search is not found.
    optionsMenu = menu;

    // Search
    final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    final MenuItem searchMenuItem = menu.findItem(R.id.action_search);

    if (searchMenuItem != null) {
      SearchView searchView = (SearchView) searchMenuItem.getActionView();
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

      searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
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

          if (!TextUtils.isEmpty(searchQuery) && item.getActionView() instanceof SearchView) {
            final SearchView searchView = (SearchView) item.getActionView();
            // Deferred 50 ms on a Handler; submit false only refills the text.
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
      // Reset before the collapse below, so the collapse listener skips clearSearch and the query
      // just applied stays active.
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
    // A null query was never saved, so the key is absent and searchQuery returns to null.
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
