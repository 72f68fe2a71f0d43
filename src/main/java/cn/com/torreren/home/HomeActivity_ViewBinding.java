/*
 * Connects HomeActivity's view fields and click handlers to a view tree, and undoes this in
 * unbind. The constructor looks up each required view by id and stores it into the activity's
 * fields. It also keeps the three clickable views in private fields so unbind can detach their
 * listeners after the activity's fields are nulled. An instance is meant to be bound once and
 * unbound once; a second unbind throws.
 */
package cn.com.torreren.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

import com.flyco.tablayout.CommonTabLayout;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * Keeps the clickable view here so unbind can remove its listener after the activity's own field
   * has been cleared.
   */
  private View view2131755894;

  private View view2131755895;

  private View view2131755896;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Binding against the window's decor view lets every lookup search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    target.commonTabLayout = Utils.findRequiredViewAsType(source, R.id.commontablayout, "field 'commonTabLayout'", CommonTabLayout.class);
    target.textViewLocation = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'textViewLocation'", TextView.class);
    // Fails if no view with this id exists. The quoted description names both the field and the
    // click method for that failure's message.
    view = Utils.findRequiredView(source, R.id.imageview_down, "field 'imageViewDown' and method 'imageViewLocationClick'");
    target.imageViewDown = Utils.castView(view, R.id.imageview_down, "field 'imageViewDown'", ImageView.class);
    view2131755894 = view;
    // Butterknife's debouncing listener drops rapid repeated clicks, so a double tap calls
    // imageViewLocationClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.imageViewLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_scan, "field 'textViewScan' and method 'imageScanClick'");
    target.textViewScan = Utils.castView(view, R.id.textview_scan, "field 'textViewScan'", TextView.class);
    view2131755895 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.imageScanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_store_name, "field 'textViewStoreName' and method 'storenameClick'");
    target.textViewStoreName = Utils.castView(view, R.id.textview_store_name, "field 'textViewStoreName'", TextView.class);
    view2131755896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.storenameClick();
      }
    });
    target.toolbatHomeContent = Utils.findRequiredView(source, R.id.toolbar_home_content, "field 'toolbatHomeContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Makes unbind single-use: the target is nulled on the first call, so a second call lands
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commonTabLayout = null;
    target.textViewLocation = null;
    target.textViewScan = null;
    target.textViewStoreName = null;
    target.imageViewDown = null;
    target.toolbatHomeContent = null;

    // Listeners are removed through the saved views because the activity's fields were already
    // nulled above.
    view2131755894.setOnClickListener(null);
    view2131755894 = null;
    view2131755895.setOnClickListener(null);
    view2131755895 = null;
    view2131755896.setOnClickListener(null);
    view2131755896 = null;
  }
}
