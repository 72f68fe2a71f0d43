package cn.com.torreren.land;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.util.StatusBarUtil;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.widget.StatusView;

/**
 * 会员注册条款. Shows the membership clause text under a toolbar whose back arrow closes the
 * host (RegisterClauseActivity, started with the "page_id" extra).
 */
public class RegisterClauseFragment extends BaseFragment {

    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.status_view)
    StatusView statusView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is started with the caller's page id ("23" from the registration screens).
        String hostPageId = getActivity().getIntent().getStringExtra("page_id");
        if (!StringUtils.isEmpty(hostPageId)) {
            pageId = hostPageId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_register_clause_text, container, false);
        ButterKnife.bind(this, view);
        // The status view stands in for the status bar, which the page draws under.
        StatusBarUtil.setFullToStatusBar(getActivity());
        StatusBarUtil.setStatusBarFontIconDark(getActivity(), false);
        initToolbar();
        return view;
    }

    private void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
