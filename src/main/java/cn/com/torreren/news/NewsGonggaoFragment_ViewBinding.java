/*
 * Connects a NewsGonggaoFragment to the views in its inflated layout, and later disconnects them.
 * The constructor looks up the recycler list and the refresh layout by id, and each must exist
 * with the expected type. It writes both into the fragment's fields. unbind clears those fields
 * and the stored target.
 */
package cn.com.torreren.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.torreren.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class NewsGonggaoFragment_ViewBinding implements Unbinder {
    private NewsGonggaoFragment target;

    @UiThread
    public NewsGonggaoFragment_ViewBinding(NewsGonggaoFragment target, View source) {
        this.target = target;

        target.swipeMenuRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_message, "field 'swipeMenuRecyclerView'", SwipeMenuRecyclerView.class);
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsGonggaoFragment target = this.target;
        // The cleared target doubles as the already-unbound flag, so a second unbind call throws
        // instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeMenuRecyclerView = null;
        target.smartRefreshLayout = null;
    }
}
