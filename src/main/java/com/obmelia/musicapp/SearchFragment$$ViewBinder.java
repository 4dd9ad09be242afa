/*
 * Butter Knife binder for SearchFragment. bind finds the webView and searchView views in the
 * inflated layout and assigns them to the fragment's web and searchView fields, with both views
 * looked up as required. unbind clears those same two fields.
 */
package com.obmelia.musicapp;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.lapism.searchview.SearchView;

// Generated code from Butter Knife. Do not modify!
public class SearchFragment$$ViewBinder<T extends com.obmelia.musicapp.SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'web'");
    target.web = finder.castView(view, R.id.webView, "field 'web'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
  }

  /**
   * Nulling both fields drops the fragment's references to the views of the layout it was bound
   * to.
   */
  @Override public void unbind(T target) {
    target.web = null;
    target.searchView = null;
  }
}
