package cn.com.torreren.home.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.bean.EventStoreChange;
import cn.com.torreren.common.Constants;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.view.WebViewUtils;
import cn.com.torreren.widget.ProgressBarWebView;

import co.rentenor.base.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车 (mall) tab: the mall page of the current store. Members are signed in to it the way the
 * home page's mall entry does it ("LP" joint login, otherwise the youxianghui login); the page is
 * reloaded when the store changes (EventStoreChange) or the user signs in or out.
 */
public class CartFragment extends BaseUserFragment {

    @BindView(R.id.webview_cart)
    ProgressBarWebView webView;

    private String currentStoreNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home_cart, container, false);
        ButterKnife.bind(this, view);
        WebViewUtils.setWebSetting(webView.getSettings(), getActivity().getApplicationContext());
        WebViewUtils.keepPagesInside(webView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentStoreNumber = Utils.getGlobalSetting(getActivity().getApplicationContext(), "current_store_number");
        loadCart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processStoreEvent(@NonNull EventStoreChange eventStoreChange) {
        currentStoreNumber = eventStoreChange.getStoreNumber();
        loadCart();
    }

    @Override
    protected void signInEvent() {
        super.signInEvent();
        loadCart();
    }

    @Override
    protected void signOutEvent() {
        super.signOutEvent();
        loadCart();
    }

    private void loadCart() {
        // Every mall URL carries the store number, so nothing is loaded until one is known.
        if (webView == null || StringUtils.isEmpty(currentStoreNumber)) {
            return;
        }
        String url = Constants.MALL_URL;
        if (userManager != null && !userManager.isGuest()) {
            SharedPreferences sp = getActivity().getSharedPreferences("Metro", Context.MODE_PRIVATE);
            JointLoginService jointLoginService = new JointLoginService();
            if ("LP".equals(sp.getString("memberType", ""))) {
                url = jointLoginService.joinLogin(url, currentStoreNumber);
            } else {
                url = jointLoginService.joinYouxiangHui(sp.getString("mappid", ""), sp.getString("cardNumber", ""), url, currentStoreNumber);
            }
        }
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
        webView = null;
    }
}
