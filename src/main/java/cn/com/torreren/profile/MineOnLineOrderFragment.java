/*
 * Loads the mall order page in a progress web view. The view gets the settings from WebViewUtils
 * and keeps links inside itself; then, when a network is up, the order-list address is passed
 * through JointLoginService with the saved store number and the result is loaded.
 */
package cn.com.torreren.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.util.view.WebViewUtils;
import cn.com.torreren.widget.ProgressBarWebView;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.utils.Utils;

/**
 * 线上订单 (second tab of MineOrderAvtivity): the mall's order list page, opened through the
 * joint login with the current store number.
 */
public class MineOnLineOrderFragment extends BaseUserFragment {

    private static final String ORDER_LIST_URL = "https://m.shop.example/Account/order_list.aspx?showType=0";

    @BindView(R.id.webview_online_order)
    ProgressBarWebView webView;

    public static MineOnLineOrderFragment newInstance() {
        return new MineOnLineOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mine_online_order, container, false);
        ButterKnife.bind(this, view);
        WebViewUtils.setWebSetting(webView.getSettings(), getActivity().getApplicationContext());
        WebViewUtils.keepPagesInside(webView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a network only a toast is shown and nothing is loaded; nothing retries later
        // during this view's lifetime.
        if (!NetworkHelper.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.toast_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The store number defaults to an empty string when none has been saved, and it is still
        // passed to the joint login.
        String storeNumber = Utils.getGlobalSetting(getActivity().getApplicationContext(), "current_store_number", "");
        String url = new JointLoginService().joinLogin(ORDER_LIST_URL, storeNumber);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed with the fragment's view and the field cleared, since a new
        // one is bound in the next onCreateView.
        webView.destroy();
        webView = null;
    }
}
