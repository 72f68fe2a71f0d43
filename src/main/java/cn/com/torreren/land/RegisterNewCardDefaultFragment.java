/*
 * Screen with a back button and a confirm button. Back pops the fragment back stack. Confirm sends
 * the Register object from the fragment arguments to UserManager.addNewMemberCard. A successful
 * reply is turned into a UserProfile, made the application's current profile and recorded in
 * preferences as the last login. After that a sign-in event is posted, the home activity is opened
 * and the hosting activity finishes with RESULT_OK.
 */
package cn.com.torreren.land;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventSignInMessage;
import cn.com.torreren.bean.Register;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.service.DeviceActivationService;
import cn.com.torreren.util.PreferencesUtil;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import org.greenrobot.eventbus.EventBus;

public class RegisterNewCardDefaultFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Confirm button; a click on it starts the request in getData.
     */
    private TextView txt_ok;

    /**
     * Returns an instance with no arguments. The caller must set arguments holding a Register
     * under the key register before confirm is pressed, because getData reads it from there.
     */
    public static final RegisterNewCardDefaultFragment newRegisterSelectionFragment() {
        return new RegisterNewCardDefaultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        View view = inflater.inflate(R.layout.frag_register_new_card_default, null);
        // The fragment handles both clicks itself, and onClick tells them apart by view id.
        view.findViewById (R.id.ib_land_back).setOnClickListener (this);
        txt_ok = (TextView) view.findViewById (R.id.txt_ok);
        txt_ok.setOnClickListener (this);

        return view;
    }

    /**
     * The URL is set on the instance from getInstance before the call, because addNewMemberCard
     * takes no URL itself. The new card becomes the member's default card and signs the member in,
     * as choosing one of the cards does. Network errors are shown as a toast with their description.
     */
    private void getData() {
        final UserManager userManager = UserManager.getInstance (getContext ());
        userManager.setUrl (HttpHelper.Member.addNewMemberCard ());
        Register register = (Register) getArguments ().getSerializable ("register");
        userManager.addNewMemberCard (register, new OnResultGotListener() {
            @Override
            public void onResultGot(boolean b, Object o) {
                UserProfile userProfile;
                try {
                    // The reply is used as a String. If the cast or synchronize throws, a generic
                    // error toast is shown and the method returns, so no profile is stored and
                    // nothing is signed in.
                    userProfile = userManager.synchronize ((String) o);
                } catch (Exception e) {
                    e.printStackTrace ();
                    toastMessage (getString (R.string.unknow_error));
                    return;
                }
                // The new profile and the last-login preferences are written before the sign-in
                // event is posted and the screen is left.
                MyApplication.set_curUserProfile (userProfile);
                PreferencesUtil.setPreferences (getActivity (), "lastlogin_type", "lastlogin_mobile");
                PreferencesUtil.setPreferences (getActivity (), "lastlogin_userid", userProfile.getUserId ());
                DeviceActivationService.uploadFirstActivitionInfos ();
                EventBus.getDefault ().post (new EventSignInMessage ());
                // As after a registration: a new home page, and the landing's caller closes on RESULT_OK.
                navigator.navigateHomeActivity (getActivity ());
                getActivity ().setResult (Activity.RESULT_OK);
                getActivity ().finish ();
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                // The error's description is shown as a toast. The screen stays open, so confirm
                // can be pressed again.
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
                getFragmentManager ().popBackStack ();
                break;
            case R.id.txt_ok:
                getData ();
                break;
        }
    }
}
