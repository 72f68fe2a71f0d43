/*
 * Shows a member's profile as a column of label/value rows built in code. onCreate sets up the
 * toolbar, asks getTitleRes for the heading and fills the rows from activatedUser; subclasses
 * change the heading and the row set by overriding getTitleRes and addRows, while addRow and
 * joinAddress do the layout and address work. The rows are rebuilt from scratch on each sign-in
 * and sign-out event.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.util.StringUtils;

/**
 * 企业(B端)会员资料: the business member's data held in the activated UserProfile (contact,
 * card, company, tax and bank data, address). Refreshed when the user signs in or out.
 */
public class MineInfoActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_mine_info)
    Toolbar toolbar;
    @BindView(R.id.tv_mine_info_title)
    TextView textViewTitle;
    @BindView(R.id.ll_mine_info_rows)
    LinearLayout linearLayoutRows;

    public static Intent newIntent(Context context) {
        return new Intent(context, MineInfoActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewTitle.setText(getTitleRes());
        showUserInfo();
    }

    /**
     * Overridden by subclasses for their own heading; read once in onCreate.
     */
    @StringRes
    protected int getTitleRes() {
        return R.string.mine_info_title_b;
    }

    /**
     * Adds the rows of this member type for user.
     */
    protected void addRows(UserProfile user) {
        addRow(R.string.mine_info_company_name, user.getCompanyName());
        addRow(R.string.mine_info_company_mobile, user.getCompanyMobile());
        addRow(R.string.mine_info_vat_no, user.getVatNo());
        addRow(R.string.mine_info_bank_name, user.getBankName());
        addRow(R.string.mine_info_bank_account, user.getBankAccount());
        addRow(R.string.mine_info_contact_name, user.getNickName());
        addRow(R.string.mine_info_mobile, user.getMobileNumber());
        addRow(R.string.mine_info_card_number, user.getCardNumber());
        addRow(R.string.mine_info_email, user.getEmail());
        addRow(R.string.mine_info_address, joinAddress(user));
    }

    /**
     * Trims both street lines and puts a single space between them only when both are non-empty: "
     * 1 Road " and "Block B" give "1 Road Block B", "1 Road" and null give "1 Road", and two empty
     * lines give "", which addRow shows as the not-filled-in text.
     */
    protected String joinAddress(UserProfile user) {
        String street1 = user.getStreet1() == null ? "" : user.getStreet1().trim();
        String street2 = user.getStreet2() == null ? "" : user.getStreet2().trim();
        if (street1.length() > 0 && street2.length() > 0) {
            return street1 + " " + street2;
        }
        return street1 + street2;
    }

    /**
     * One label/value row; an empty value shows the "not filled in" text.
     */
    protected void addRow(@StringRes int labelRes, String value) {
        // Inflated with the row container as parent but not attached, so the row gets that
        // container's layout params; addView at the end attaches it.
        View row = LayoutInflater.from(this).inflate(R.layout.item_mine_info_row, linearLayoutRows, false);
        ((TextView) row.findViewById(R.id.tv_mine_info_label)).setText(labelRes);
        TextView textViewValue = (TextView) row.findViewById(R.id.tv_mine_info_value);
        if (StringUtils.isEmpty(value)) {
            textViewValue.setText(R.string.mine_info_empty);
        } else {
            textViewValue.setText(value);
        }
        linearLayoutRows.addView(row);
    }

    private void showUserInfo() {
        // Cleared first so a rebuild after a sign-in or sign-out replaces the rows instead of
        // appending a second set; with no activated user the list stays empty and only a toast
        // appears.
        linearLayoutRows.removeAllViews();
        if (activatedUser == null) {
            toastMessage(getString(R.string.user_data_error));
            return;
        }
        addRows(activatedUser);
    }

    @Override
    protected void signInEvent() {
        super.signInEvent();
        showUserInfo();
    }

    @Override
    protected void signOutEvent() {
        super.signOutEvent();
        showUserInfo();
    }
}
