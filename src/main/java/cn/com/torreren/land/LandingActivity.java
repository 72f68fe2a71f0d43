/*
 * Hosts the sign-in and registration screen. On first creation, onCreate places either a
 * RegisterFragment (when the from_weixin extra is true) or a LandFragment into ll_land_fragment.
 * An optional tips_info string resource shows a blocking dialog whose OK resets UserManager and
 * empties the UserProfile table. An OK result for request codes 2004–2006 closes the screen, and
 * each window focus change refreshes the screen size stored in Share.
 */
package cn.com.torreren.land;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.util.Share;

import co.rentenor.base.utils.SysUtils;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class LandingActivity extends BaseUserActivity {

    /**
     * Builds the launch intent; onCreate reads the from_weixin flag back, defaulting to false when
     * it is absent.
     */
    public static final Intent newIntent(Context packageContext, boolean isFromWeixin) {
        Intent intent = new Intent(packageContext,LandingActivity.class);
        intent.putExtra("from_weixin",isFromWeixin);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_land);
        pageId = "22";

        // Fragments are added only when there is no saved state, because the fragment manager
        // restores them on recreation and a second replace would discard that restored fragment.
        if (savedInstanceState == null) {
            boolean isFromWeixin = getIntent().getBooleanExtra("from_weixin",false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if(isFromWeixin){
                ThirdPartMode mode = MyApplication.getThirdPartMode();
                // An empty union id selects newRegisterFragment(false, true); otherwise the flag,
                // which is true on this branch, is passed on.
                if(TextUtils.isEmpty(mode.getUnionId()))
                    fragmentTransaction.replace(R.id.ll_land_fragment, RegisterFragment.newRegisterFragment(false,true));
                else
                    fragmentTransaction.replace(R.id.ll_land_fragment, RegisterFragment.newRegisterFragment(isFromWeixin));
            }else {
                LandFragment landFragment = LandFragment.newInstance();
                Bundle bundle = new Bundle();
                // The fragment gets its own page_id "26", separate from this activity's pageId
                // "22".
                bundle.putString("page_id", "26");
                landFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.ll_land_fragment, landFragment);
            }
            fragmentTransaction.commit();
        }

        // Zero means no extra was supplied, so no dialog is shown.
        int messageResId = getIntent().getIntExtra("tips_info", 0);

        final UserManager userManager = UserManager.getInstance(this);
        if (messageResId != 0) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so only the OK button dismisses it and the reset plus table clear
            // always run.
            dialogBuilder.setCancelable(false).setTitle(R.string.dialog_title).setMessage(messageResId);
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    userManager.reset();
                    try {
                        // A SQLException is only printed; the user manager has already been reset
                        // by then.
                        TableUtils.clearTable(MetroDatabaseHelper.getInstance(LandingActivity.this).getConnectionSource(), UserProfile.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result or request code is ignored here and passed to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2004:
                case 2005:
                case 2006:
                    finish();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //获得屏幕的宽高
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the static width and height track the current screen.
        Share.WIN_HEIGHT = SysUtils.getScreenHeight(this);
        Share.WIN_WIDTH = SysUtils.getScreenWidth(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
