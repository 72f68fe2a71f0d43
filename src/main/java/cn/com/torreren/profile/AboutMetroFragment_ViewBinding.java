/*
 * Connects an AboutMetroFragment to its toolbar and toolbar title views by id, and each must exist
 * with the expected type. unbind clears both fields and the stored target, so the fragment no
 * longer refers to the views.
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

public class AboutMetroFragment_ViewBinding implements Unbinder {
    private AboutMetroFragment target;

    @UiThread
    public AboutMetroFragment_ViewBinding(AboutMetroFragment target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutMetroFragment target = this.target;
        // A null target means unbind has already run, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.toolbarTitle = null;
    }
}
