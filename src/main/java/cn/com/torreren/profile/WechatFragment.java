/*
 * Screen for following the WeChat official account. It shows a tip naming the account after the
 * app name, with one button that copies that name to the clipboard and one that asks the system to
 * open WeChat. The statistics page id comes from the fragment arguments, and the toolbar back
 * arrow goes through the host activity's back handling.
 */
package cn.com.torreren.profile;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.util.StringUtils;

/**
 * 微信公众号: how to follow the app's WeChat official account (named like the app). The name can
 * be copied, and WeChat opened to search for it. Arguments: "enter_page" (statistics page id,
 * "5" from the callers). Hosted by WechatUserActivity and by the old drawer screen.
 */
public class WechatFragment extends BaseUserFragment {

    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    /**
     * Stores enterPage under ENTER_PAGE for onCreate to read back; because arguments are kept by
     * the fragment manager, the id also survives recreation.
     */
    public static WechatFragment newInstance(String enterPage) {
        WechatFragment fragment = new WechatFragment();
        Bundle args = new Bundle();
        args.putString(ENTER_PAGE, enterPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or an empty id leaves pageId at whatever the base class set.
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString(ENTER_PAGE))) {
            pageId = getArguments().getString(ENTER_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_wechat_account, container, false);
        ButterKnife.bind(this, view);
        toolbarTitle.setText(R.string.wechat_account_title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the host's back handling rather than finishing it, so the host decides
                // what back means.
                getActivity().onBackPressed();
            }
        });

        final String accountName = getString(R.string.app_name);
        TextView textViewTip = (TextView) view.findViewById(R.id.tv_wechat_account_tip);
        textViewTip.setText(getString(R.string.wechat_account_tip, accountName));
        view.findViewById(R.id.btn_wechat_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The account name serves as both the clip label and its text.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(accountName, accountName));
                toastMessage(getString(R.string.wechat_account_copied));
            }
        });
        view.findViewById(R.id.btn_wechat_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weixin scheme is resolved by the system; when no installed app handles it,
                // startActivity throws ActivityNotFoundException and the user is asked to install
                // the WeChat client instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")));
                } catch (ActivityNotFoundException e) {
                    toastMessage(getString(R.string.install_weixin_client));
                }
            }
        });
        return view;
    }
}
