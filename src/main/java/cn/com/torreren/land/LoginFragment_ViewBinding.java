/*
 * Binds a login layout's views to a LoginFragment's fields and attaches three click handlers, then
 * releases them again in unbind. The constructor looks up each required view in the source view
 * and casts it to the field's type. It keeps the three clickable views so that unbind can later
 * detach their listeners. Calls must go constructor first, then a single unbind; a second unbind
 * throws.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;
import cn.com.torreren.widget.StatusView;

public class LoginFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private LoginFragment target;

    /**
     * The three views that got click listeners, kept only so unbind can clear those listeners.
     */
    private View view2131755427;
    private View view2131755431;
    private View view2131755433;

    /**
     * Utils fails with an exception naming the field when an id is absent from source or its view
     * has another type; the description strings feed that message.
     */
    @UiThread
    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_login_phonenum, "field 'etPhoneNum'", EditText.class);
        target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.et_login_sms_code, "field 'etSmsCode'", EditText.class);
        // The SMS-code view is both a field and a click source, so it is found once untyped, then
        // cast, and that same instance gets the listener.
        view = Utils.findRequiredView(source, R.id.ib_login_get_smscode, "field 'ibSmsCode' and method 'loginClick'");
        target.ibSmsCode = Utils.castView(view, R.id.ib_login_get_smscode, "field 'ibSmsCode'", TextView.class);
        view2131755427 = view;
        // DebouncingOnClickListener drops a click that arrives before the previous click's reset
        // is posted, so a fast double tap calls loginClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.loginClick(clickedView);
            }
        });
        target.etLoginImgCode = Utils.findRequiredViewAsType(source, R.id.et_login_img_code, "field 'etLoginImgCode'", EditText.class);
        target.txt_telphone_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_telphone_error_hint, "field 'txt_telphone_error_hint'", TextView.class);
        target.txt_sms_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_sms_error_hint, "field 'txt_sms_error_hint'", TextView.class);
        target.txt_imgcode_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_imgcode_error_hint, "field 'txt_imgcode_error_hint'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
        target.statusView = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'statusView'", StatusView.class);
        target.textViewService = Utils.findRequiredViewAsType(source, R.id.textview_service, "field 'textViewService'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_login_get_imgcode, "field 'ivImgCode' and method 'refreshImgCode'");
        target.ivImgCode = Utils.castView(view, R.id.iv_login_get_imgcode, "field 'ivImgCode'", ImageView.class);
        view2131755431 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.refreshImgCode();
            }
        });
        // This view has a click handler but no field and routes to the same loginClick as the
        // SMS-code view, so loginClick must tell them apart by the clicked view.
        view = Utils.findRequiredView(source, R.id.textview_login, "method 'loginClick'");
        view2131755433 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.loginClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local and the field cleared before anything else, so a second call fails at
        // the null check instead of touching cleared views.
        LoginFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the fragment from holding its old view tree after unbinding.
        target.etPhoneNum = null;
        target.etSmsCode = null;
        target.ibSmsCode = null;
        target.etLoginImgCode = null;
        target.txt_telphone_error_hint = null;
        target.txt_sms_error_hint = null;
        target.txt_imgcode_error_hint = null;
        target.toolbar = null;
        target.statusView = null;
        target.textViewService = null;
        target.ivImgCode = null;

        // Relies on the constructor having completed, which set all three views.
        view2131755427.setOnClickListener(null);
        view2131755427 = null;
        view2131755431.setOnClickListener(null);
        view2131755431 = null;
        view2131755433.setOnClickListener(null);
        view2131755433 = null;
    }
}
