package cn.com.torreren.land;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.util.StringUtils;

/**
 * 访客登录/注册入口页. Hosted by LandingActivity in R.id.ll_land_fragment; login opens
 * LoginActivity (request 2005, LandingActivity finishes on RESULT_OK), register shows
 * RegisterSelectionFragment in the same container.
 */
public class LandFragment extends BaseFragment {

    public static LandFragment newInstance() {
        return new LandFragment();
    }

    /**
     * Replaces the content of containerViewId with fragment and puts the step on the back stack,
     * so the back buttons of the registration steps (popBackStack) return to the previous step.
     * context must be the hosting FragmentActivity. A host without that container (the WeChat
     * CompleteInfoActivity keeps its steps in R.id.fragment_container) gets the step there.
     */
    public static void replaceFragment(Context context, Fragment fragment, int containerViewId) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.findViewById(containerViewId) == null
                && activity.findViewById(R.id.fragment_container) != null) {
            containerViewId = R.id.fragment_container;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LandingActivity passes "26"; without arguments the page is not counted.
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("page_id"))) {
            pageId = getArguments().getString("page_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_land_entry, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.iv_land_entry_close, R.id.btn_land_entry_login, R.id.btn_land_entry_register})
    void landClick(View v) {
        switch (v.getId()) {
            case R.id.iv_land_entry_close:
                getActivity().finish();
                break;
            case R.id.btn_land_entry_login:
                navigator.navigateLogin(getActivity());
                break;
            case R.id.btn_land_entry_register:
                replaceFragment(getActivity(), RegisterSelectionFragment.newRegisterSelectionFragment(), R.id.ll_land_fragment);
                break;
        }
    }
}
