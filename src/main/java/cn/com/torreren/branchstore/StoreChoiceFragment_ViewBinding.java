/*
 * Binds StoreChoiceFragment's annotated fields to views looked up by id in the inflated layout,
 * and routes clicks on the fold toggle to appendClick. unbind clears every binding and must be
 * called at most once.
 */
package cn.com.torreren.branchstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class StoreChoiceFragment_ViewBinding implements Unbinder {
  private StoreChoiceFragment target;

  private View textViewAppendView;

  @UiThread
  public StoreChoiceFragment_ViewBinding(final StoreChoiceFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if a view with that id is missing or has another type, naming the
    // field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.tv_location_info, "field 'locationTextView'", TextView.class);
    target.layoutSelectStore = Utils.findRequiredViewAsType(source, R.id.llayout_select_store, "field 'layoutSelectStore'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.textview_fold, "field 'textViewAppend' and method 'appendClick'");
    target.textViewAppend = Utils.castView(view, R.id.textview_fold, "field 'textViewAppend'", TextView.class);
    // Kept so unbind can detach the click listener.
    textViewAppendView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the current one
    // has finished dispatching.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.appendClick();
      }
    });
    target.recyclerViewCity = Utils.findRequiredViewAsType(source, R.id.recyclerview_city, "field 'recyclerViewCity'", RecyclerView.class);
    target.recyclerViewStore = Utils.findRequiredViewAsType(source, R.id.recyclerview_store, "field 'recyclerViewStore'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreChoiceFragment target = this.target;
    // A second unbind throws, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.locationTextView = null;
    target.layoutSelectStore = null;
    target.textViewAppend = null;
    target.recyclerViewCity = null;
    target.recyclerViewStore = null;

    // Removing the listener stops the view from keeping the fragment reachable.
    textViewAppendView.setOnClickListener(null);
    textViewAppendView = null;
  }
}
