/*
 * Binds ZhanpingFragment's image view from the given root view into its imageViewGuid field;
 * unbind clears that field once and throws if called again.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class ZhanpingFragment_ViewBinding implements Unbinder {
  private ZhanpingFragment target;

  @UiThread
  public ZhanpingFragment_ViewBinding(ZhanpingFragment target, View source) {
    this.target = target;

    target.imageViewGuid = Utils.findRequiredViewAsType(source, R.id.imageview_guid, "field 'imageViewGuid'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZhanpingFragment target = this.target;
    // Clearing target before the field makes a second unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewGuid = null;
  }
}
