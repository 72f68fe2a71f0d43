package cn.com.torreren.profile;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.util.statistics.Statistics;

import co.rentenor.base.utils.SysUtils;

/**
 * 关于界面
 */
public class AboutMetroFragment extends BaseUserFragment implements Statistics.PageId {

    /**
     * Both views are null until ButterKnife.bind runs in onCreateView, and they are filled from
     * the ids named in the annotations.
     */
    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    public static AboutMetroFragment newInstance() {
        Bundle args = new Bundle();
        AboutMetroFragment fragment = new AboutMetroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_about, container, false);
        ButterKnife.bind(this, v);
        // pageId is not declared in this class; it is assigned here before any view setup runs.
        pageId = "39";

        initToolbar();
        init(getActivity(), v);
        return v;
    }

    /**
     * Casts the host to AppCompatActivity, so the fragment must be attached to one. The default
     * title is hidden so that only toolbarTitle shows text.
     */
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
        toolbarTitle.setText(getString(R.string.setting_cr_title));
    }

    public void init(Context mContext, View view) {
        Resources res = mContext.getResources();
        TextView tvVerName = (TextView) view.findViewById(R.id.tv_about_name);
        TextView tvCopyright = (TextView) view.findViewById(R.id.tv_about_copyright);
        String versionName = SysUtils.getAppVersionName(mContext);
        String versionInfo = String.format("%s %s", res.getString(R.string.app_name).trim(), versionName);
        tvVerName.setText(versionInfo);
        String copyRight = String.format("%s %s", res.getString(R.string.setting_about_left), res.getString(R.string.setting_about_right));
        tvCopyright.setText(copyRight);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
