/*
 * Finds the fragment's common toolbar and its title text inside the given view and stores them on
 * the fragment. unbind clears both fields and the target. With no click handlers, there are no
 * listeners to detach.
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

public class WechatFragment_ViewBinding implements Unbinder {
  private WechatFragment target;

  @UiThread
  public WechatFragment_ViewBinding(WechatFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WechatFragment target = this.target;
    // A second unbind throws, because the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
  }
}
