/*
 * Fills a list of member cards, each row showing a shortened card number, the holder's name and a
 * switch marking the default card, and sends a request to make a card the default when its switch
 * is turned on. On success the reply becomes the current user profile, is saved for the next
 * start, is announced over EventBus, and the hosting activity opens the home page and finishes. On
 * failure the card's default flag is reset and the list redrawn. The adapter keeps the list it was
 * given, so flag changes on a MemberCard appear after notifyDataSetChanged. The context must be an
 * Activity.
 */
package cn.com.torreren.land;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.base.Navigator;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventSignInMessage;
import cn.com.torreren.bean.MemberCard;
import cn.com.torreren.bean.RegisterDefaultCard;
import cn.com.torreren.dialog.CustomProgressDialog;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.service.DeviceActivationService;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.view.MetroSwitchView;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class MemberCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null, which getCount treats as empty; getItem and getView then must not be called.
     */
    private List<MemberCard> mMemberCardList;
    private Context mContext;

    public MemberCardAdapter(Context context, List<MemberCard> memberCardList) {
        inflater = LayoutInflater.from(context);
        mMemberCardList = memberCardList;
        mContext = context;
    }


    @Override
    public int getCount() {
        return (mMemberCardList == null ? 0 : mMemberCardList.size());
    }

    @Override
    public MemberCard getItem(int position) {
        // No bounds check: a position outside 0 to getCount()-1 throws from the list.
        return mMemberCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final MemberCard memberCard;
        // Rows are recycled: a row is inflated only when none is offered, and its child views are
        // cached in a ViewHolder tag so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_member_card, null);
            holder.txt_member_card_no = (TextView) convertView.findViewById(R.id.txt_member_card_no);
            holder.txt_member_name = (TextView) convertView.findViewById(R.id.txt_member_name);
            holder.ib_default_card = (MetroSwitchView) convertView.findViewById(R.id.ib_default_card);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        memberCard = mMemberCardList.get(position);
        String memberCardNo = memberCard.getCardNumber();
        // Show only the relevant segments of a full 22-digit card number
        if (!StringUtils.isEmpty(memberCardNo) && memberCardNo.length() == 22) {
            // Keeps characters 5-7, 8-15 and 16-17, dropping the first five and last four;
            // "0123456789012345678901" becomes "567  89012345  67". Other lengths are shown
            // unchanged.
            memberCardNo = memberCardNo.substring(5, 8) + "  " + memberCardNo.substring(8, 16) + "  " + memberCardNo.substring(16, 18);
        }
        holder.txt_member_card_no.setText(memberCardNo);
        // Last name comes first, with no separator.
        holder.txt_member_name.setText(memberCard.getLastName() + memberCard.getFirstName());
        // Set on every bind, since a recycled row still shows the previous card's switch state.
        if (memberCard.isDefault()) {
            holder.ib_default_card.setChecked(true);
        } else {
            holder.ib_default_card.setChecked(false);
        }
        // Each bind replaces the listener, so a recycled row acts on the card it now shows,
        // captured in memberCard; only switching on sends a request, switching off does nothing.
        holder.ib_default_card.setOnChangedListener(new MetroSwitchView.OnChangedListener() {
            @Override
            public void OnChanged(MetroSwitchView wiperSwitch, boolean checkState) {
                if (checkState) {
                    setDefaultMemberCard(memberCard);
                }
            }
        });
        return convertView;
    }

    /**
     * Copies the card's number, names and phone into the request body and shows a progress dialog
     * before sending; each of the three callbacks dismisses it.
     */
    private void setDefaultMemberCard(final MemberCard memberCard) {
        RegisterDefaultCard registerDefaultCard = new RegisterDefaultCard();
        registerDefaultCard.setCardNumber(memberCard.getCardNumber());
        registerDefaultCard.setFirstName(memberCard.getFirstName());
        registerDefaultCard.setLastName(memberCard.getLastName());
        registerDefaultCard.setPhoneNumber(memberCard.getPhoneNumber());
        final UserManager userManager = UserManager.getInstance(mContext);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(mContext, R.style.update_dialog);
        progressDialog.show();

        // setUrl changes state on the shared UserManager, so it must come before
        // setDefaultMemberCard.
        userManager.setUrl(HttpHelper.Member.setDefaultMemberCard());
        userManager.setDefaultMemberCard(registerDefaultCard, new OnResultGotListener<String>() {
            @Override
            public void onResultGot(boolean isCache, String s) {
                progressDialog.dismiss();
                try {
                    // Either parse exception from here on reverts the switch and returns before
                    // any navigation.
                    UserProfile userProfile = userManager.synchronize(s);
                    MyApplication.set_curUserProfile(userProfile);
                    // Remembered for the auto-login at the next start, as after the other sign-ins.
                    PreferencesUtil.setPreferences(mContext, "lastlogin_type", "lastlogin_mobile");
                    PreferencesUtil.setPreferences(mContext, "lastlogin_userid", userProfile.getUserId());
                    DeviceActivationService.uploadFirstActivitionInfos();

                    EventSignInMessage message = new EventSignInMessage();
                    // The event carries no data; subscribers learn only that a sign-in happened.
                    EventBus.getDefault().post(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    revertDefaultCard(memberCard);
                    return;
                } catch (SQLException e) {
                    e.printStackTrace();
                    revertDefaultCard(memberCard);
                    return;
                }

                // Reached only when the profile was parsed and saved.
                Activity activity = (Activity) mContext;
                // The landing's caller closes on RESULT_OK: a new home page, as after a registration.
                new Navigator().navigateHomeActivity(activity);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                Toast.makeText(mContext, networkErrorDesc.getDesc(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                // Flag 0 is written back and the list redrawn, so the switch again follows the
                // card's flag.
                memberCard.setDefaultFlag(0);
                notifyDataSetChanged();
            }

            @Override
            public void onNoDataGot() {
                // Only the dialog is closed; the card's flag and switch are left as they are.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Used by both parse failures: a generic error toast, then the same flag reset and redraw as a
     * network error.
     */
    private void revertDefaultCard(MemberCard memberCard) {
        Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_LONG).show();
        memberCard.setDefaultFlag(0);
        notifyDataSetChanged();
    }

    /**
     * The cached child views of one row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView txt_member_card_no;
        TextView txt_member_name;
        MetroSwitchView ib_default_card;
    }
}
