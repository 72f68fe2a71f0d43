package cn.com.torreren.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;
import cn.com.torreren.util.view.MetroSwitchView;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as already cleared.
   */
  private SettingsFragment target;

  private View view2131755676;

  private View view2131755363;

  private View view2131755683;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong type stops binding with an exception; the description
    // string names the field it was for.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    target.metroSwitchView = Utils.findRequiredViewAsType(source, R.id.ib_setting_pushmsg_switch, "field 'metroSwitchView'", MetroSwitchView.class);
    target.textViewCopyRight = Utils.findRequiredViewAsType(source, R.id.tv_setting_copyright, "field 'textViewCopyRight'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_setting_language, "method 'languageClick'");
    view2131755676 = view;
    // A debouncing listener ignores a click that comes right after another one, so a double tap
    // opens the language dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.languageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_setting_version, "method 'copyRightClick'");
    view2131755363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyRightClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_setting_update, "method 'updateClick'");
    view2131755683 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Clearing target before the fields means a repeat call fails here instead of touching the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.metroSwitchView = null;
    target.textViewCopyRight = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    view2131755676.setOnClickListener(null);
    view2131755676 = null;
    view2131755363.setOnClickListener(null);
    view2131755363 = null;
    view2131755683.setOnClickListener(null);
    view2131755683 = null;
  }
}
