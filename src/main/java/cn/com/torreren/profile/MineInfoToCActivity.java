package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;

import cn.com.torreren.R;
import cn.com.torreren.model.UserProfile;

/**
 * 个人(C端)会员资料: the consumer member's data held in the activated UserProfile (name,
 * contact, card, gender, birthday, address). Same screen as MineInfoActivity with other rows.
 */
public class MineInfoToCActivity extends MineInfoActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, MineInfoToCActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_info_title_c;
    }

    @Override
    protected void addRows(UserProfile user) {
        addRow(R.string.mine_info_name, user.getNickName());
        addRow(R.string.mine_info_mobile, user.getMobileNumber());
        addRow(R.string.mine_info_card_number, user.getCardNumber());
        addRow(R.string.mine_info_gender, user.getGender());
        addRow(R.string.mine_info_birthday, user.getBirthday());
        addRow(R.string.mine_info_email, user.getEmail());
        addRow(R.string.mine_info_address, joinAddress(user));
    }
}
