/*
 * Shows a list of member cards passed in through the fragment arguments, with a back button and a
 * button for setting up a new default card instead. The list is read from the CRAD_LIST argument
 * and displayed through MemberCardAdapter. Choosing a new default card opens
 * RegisterNewCardDefaultFragment in the land fragment container and hands it this fragment's own
 * arguments.
 */
package cn.com.torreren.land;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.MemberCard;

import java.io.Serializable;
import java.util.List;

public class RegisterSelectMemberCard extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys. newRegisterSelectMemberCard writes both, and onCreateView reads CRAD_LIST
     * back.
     */
    public static final String FROM_WEIXIN = "from_weixin";
    public static final String CRAD_LIST = "card_list";
    private ListView mListView;
    private TextView tv_set_new_default_card;
    private boolean isMFromWeixin = false;
    private List<MemberCard> mMemberCardList;
    private MemberCardAdapter mMemberCardAdapter;

    /**
     * memberCardList is cast to Serializable before it is stored, so a list type that does not
     * implement Serializable throws ClassCastException here.
     */
    public static final RegisterSelectMemberCard newRegisterSelectMemberCard(boolean isFromWeixin, List<MemberCard> memberCardList, String pageId) {
        RegisterSelectMemberCard registerSelectMemberCard = new RegisterSelectMemberCard ();
        Bundle bundle = new Bundle ();
        bundle.putBoolean (FROM_WEIXIN, isFromWeixin);
        bundle.putSerializable (CRAD_LIST, (Serializable) memberCardList);
        bundle.putSerializable ("page_id", pageId);
        registerSelectMemberCard.setArguments (bundle);
        return registerSelectMemberCard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        View view = inflater.inflate(R.layout.frag_register_selection_member_card, null);
        ButterKnife.bind (this, view);
        view.findViewById (R.id.ib_land_back).setOnClickListener (this);
        tv_set_new_default_card = (TextView) view.findViewById (R.id.tv_set_new_default_card);
        tv_set_new_default_card.setOnClickListener (this);
        mListView = (ListView) view.findViewById(R.id.lv_member_card);
        // Unchecked cast back to the list that was stored under CRAD_LIST. The adapter is built on
        // this same list.
        mMemberCardList = (List<MemberCard>) getArguments().getSerializable(CRAD_LIST);
        mMemberCardAdapter = new MemberCardAdapter(getContext(), mMemberCardList);
        mListView.setAdapter(mMemberCardAdapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
            case R.id.ib_land_back:
                // A Weixin guest leaves by finishing the whole activity. Anyone else only pops
                // this fragment off the back stack.
                if (MyApplication.isWeixinGuest ())
                    getActivity ().finish ();
                else getFragmentManager ().popBackStack ();
                break;
            case R.id.tv_set_new_default_card:
                RegisterNewCardDefaultFragment registerNewCardDefaultFragment = RegisterNewCardDefaultFragment.newRegisterSelectionFragment();
                // Hands on the registration data the new card is applied for with.
                registerNewCardDefaultFragment.setArguments (getArguments ());
                LandFragment.replaceFragment(getActivity(), registerNewCardDefaultFragment ,R.id.ll_land_fragment);
                break;
        }
    }
}
