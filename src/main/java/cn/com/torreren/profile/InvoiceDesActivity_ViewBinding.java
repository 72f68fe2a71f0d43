/*
 * Binds InvoiceDesActivity's three view fields to views in its layout and clears them again on
 * unbind.
 */
package cn.com.torreren.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class InvoiceDesActivity_ViewBinding implements Unbinder {

  private InvoiceDesActivity target;

  /**
   * Uses the window's decor view as the root for lookups, so the activity's content view must
   * already be set.
   */
  @UiThread public InvoiceDesActivity_ViewBinding(InvoiceDesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public InvoiceDesActivity_ViewBinding(InvoiceDesActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in that error.
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override @CallSuper public void unbind() {
    InvoiceDesActivity target = this.target;
    // A second unbind fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDes = null;
    target.toolbar = null;
    target.toolbarTitle = null;
  }
}
