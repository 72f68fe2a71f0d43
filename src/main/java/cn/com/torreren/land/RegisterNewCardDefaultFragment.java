package cn.com.torreren.land;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.bean.Register;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

/**
 * Opened from the member card list to set a new default card. The ok button sends the
 * addNewMemberCard request.
 */
public class RegisterNewCardDefaultFragment extends BaseFragment implements View.OnClickListener {
    private TextView txt_ok;

    public static final RegisterNewCardDefaultFragment newRegisterSelectionFragment() {
        return new RegisterNewCardDefaultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        View view = inflater.inflate(R.layout.frag_register_new_card_default, null);
        view.findViewById (R.id.ib_land_back).setOnClickListener (this);
        txt_ok = (TextView) view.findViewById (R.id.txt_ok);
        txt_ok.setOnClickListener (this);

        return view;
    }

    /**
     * The URL is set on the instance from getInstance before the call, because addNewMemberCard
     * takes no URL itself. Network errors are shown as a toast with their description.
     */
    private void getData() {
        UserManager userManager = UserManager.getInstance (getContext ());
        userManager.setUrl (HttpHelper.Member.addNewMemberCard ());
        Register register = new Register ();
        userManager.addNewMemberCard (register, new OnResultGotListener() {
            @Override
            public void onResultGot(boolean b, Object o) {
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                RegisterNewCardDefaultFragment.this.toastMessage (networkErrorDesc.getDesc ());
            }

            @Override
            public void onNoDataGot() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
            case R.id.ib_land_back:
                // Back returns to the previous fragment on the stack.
                getFragmentManager ().popBackStack ();
                break;
            case R.id.txt_ok:
                getData ();
                break;
        }
    }
}
