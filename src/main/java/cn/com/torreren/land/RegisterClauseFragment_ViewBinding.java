/*
 * Binds the toolbar and status view of the clause screen into fields of RegisterClauseFragment.
 * Construction throws if either id is missing under the source view. unbind nulls both fields, and
 * a second unbind throws IllegalStateException. No click listeners are attached, so there is
 * nothing else to release.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.torreren.R;
import cn.com.torreren.widget.StatusView;

public class RegisterClauseFragment_ViewBinding implements Unbinder {
  private RegisterClauseFragment target;

  @UiThread
  public RegisterClauseFragment_ViewBinding(RegisterClauseFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'statusView'", StatusView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterClauseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.statusView = null;
  }
}
