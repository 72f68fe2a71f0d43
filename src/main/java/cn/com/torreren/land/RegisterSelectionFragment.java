/*
 * Lets the user choose between registering as a new member and as an existing member, with a back
 * button that pops the back stack. Choosing a new member replaces the land container with
 * RegisterFragment. Choosing an existing member goes through navigator.navigateRegisterOldMember.
 * In both cases a running Share.metroRegCountTimer is cancelled first.
 */
package cn.com.torreren.land;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.util.Share;

public class RegisterSelectionFragment extends BaseFragment {

    public static RegisterSelectionFragment newRegisterSelectionFragment() {
        return new RegisterSelectionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited pageId in onCreate, before the view is created.
        pageId = "22";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_register_selection, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Each choice has two views (a layout and a button) that share one case, so tapping either one
     * has the same effect.
     */
    @OnClick({R.id.ib_land_back, R.id.layout_regist_new_member, R.id.layout_reg_old_member
            , R.id.btn_reg_new_member, R.id.btn_reg_old_member})
    void registSelectClick(View v) {
        switch (v.getId()) {
            case R.id.ib_land_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.layout_regist_new_member:
            case R.id.btn_reg_new_member:
                // Cancels the shared timer and sets countDownTimeReg to -1 before a registration
                // screen opens. When no timer exists, neither value is touched.
                if(Share.metroRegCountTimer != null){
                    Share.metroRegCountTimer.cancel();
                    Share.countDownTimeReg = -1L;
                }
                RegisterFragment fragment = new RegisterFragment();
                LandFragment.replaceFragment(getActivity(),fragment,R.id.ll_land_fragment);
                break;
            case R.id.layout_reg_old_member:
            case R.id.btn_reg_old_member:
                if(Share.metroRegCountTimer != null){
                    Share.metroRegCountTimer.cancel();
                    Share.countDownTimeReg = -1L;
                }

                navigator.navigateRegisterOldMember(getActivity());
                break;
        }
    }
}
