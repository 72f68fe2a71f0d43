/*
 * Connects HomeFragment's view fields and click handlers to the fragment's view tree, and undoes
 * this in unbind. Most views are only looked up and stored into the fragment's fields. Three views
 * also get click listeners that forward to fragment methods. Those three are kept in private
 * fields so unbind can clear their listeners. Two of them, the two promotion layouts, get no
 * fragment field at all.
 */
package cn.com.torreren.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Holds the mall layout, which is both a fragment field and a click source, so unbind can detach
   * its listener.
   */
  private View view2131755606;

  private View view2131755611;

  private View view2131755614;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.bannerHome = Utils.findRequiredViewAsType(source, R.id.banner_home, "field 'bannerHome'", Banner.class);
    view = Utils.findRequiredView(source, R.id.layout_mall, "field 'layoutMall' and method 'mallClick'");
    target.layoutMall = Utils.castView(view, R.id.layout_mall, "field 'layoutMall'", RelativeLayout.class);
    view2131755606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.mallClick();
      }
    });
    target.recyclerViewMall = Utils.findRequiredViewAsType(source, R.id.recyclerview_mall, "field 'recyclerViewMall'", RecyclerView.class);
    target.imageViewPinleicuxiao = Utils.findRequiredViewAsType(source, R.id.imageview_pinleicuxiao, "field 'imageViewPinleicuxiao'", ImageView.class);
    target.imageviewYoubaocuxiao = Utils.findRequiredViewAsType(source, R.id.imageview_youbaocuxiao, "field 'imageviewYoubaocuxiao'", ImageView.class);
    target.recyclerViewProduct = Utils.findRequiredViewAsType(source, R.id.recyclerview_product, "field 'recyclerViewProduct'", RecyclerView.class);
    target.layoutForYou = Utils.findRequiredViewAsType(source, R.id.layout_for_you, "field 'layoutForYou'", LinearLayout.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    // Bound only for the click; the view reaches no fragment field, so this private field is the
    // only reference that lets unbind clear its listener.
    view = Utils.findRequiredView(source, R.id.layout_youbaocuxiao, "method 'youbaocuxiaoClick'");
    view2131755611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.youbaocuxiaoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_pinleicuxiao, "method 'pinleicuxiaoClick'");
    view2131755614 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pinleicuxiaoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Throws on a second unbind because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerHome = null;
    target.layoutMall = null;
    target.recyclerViewMall = null;
    target.imageViewPinleicuxiao = null;
    target.imageviewYoubaocuxiao = null;
    target.recyclerViewProduct = null;
    target.layoutForYou = null;
    target.smartRefreshLayout = null;

    // Listener removal comes last and uses the saved views, because none of the fragment fields
    // point at the two promotion layouts.
    view2131755606.setOnClickListener(null);
    view2131755606 = null;
    view2131755611.setOnClickListener(null);
    view2131755611 = null;
    view2131755614.setOnClickListener(null);
    view2131755614 = null;
  }
}
