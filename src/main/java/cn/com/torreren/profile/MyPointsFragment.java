/*
 * Displays the member's points score. onCreate takes the score and the entry page from the
 * fragment arguments. onCreateView shows that score at once, then shows the cached Share.cardInfo
 * score, or fetches member details and caches them when nothing is cached or the cached score is
 * "0". A statistics entry is saved in onCreateView, and its returned id is passed to saveExit in
 * onDestroyView.
 */
package cn.com.torreren.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.bean.UserCardInfo;
import cn.com.torreren.main.AbsMetroFragment;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.statistics.Statistics;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import org.apache.commons.lang3.StringUtils;

public class MyPointsFragment extends AbsMetroFragment implements Statistics.PageId {

    private TextView tvScore;
    private String score;
    private String enterPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are optional; without them score and enterPage stay null and the score
        // text starts out empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            score = bundle.getString("my_score");
            enterPage = bundle.getString("enter_page");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile_point);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frag_mypoints, null);
        // The returned id ties this entry to the exit record saved in onDestroyView.
        statisticsId = statisticsManager.saveEnter(System.currentTimeMillis(),
                "AC66550F-63AE-4E41-91AF-0F801E731226", userId);
        tvScore = (TextView) fragmentView.findViewById(R.id.tv_my_point);
        tvScore.setText(score);
        // A cached score of "0" counts as not loaded, so it triggers a new fetch every time the
        // view is created.
        if (Share.cardInfo == null || "0".equals(Share.cardInfo.getScore())) {
            userManager.getMtroMemberScore(HttpHelper.SPI.getMemberDetails(), userManager.getActivateCardNumber(), new OnResultGotListener<UserCardInfo>() {
                @Override
                public void onResultGot(boolean isSuccess, UserCardInfo responds) {
                    // This local variable shadows the field and defaults to "0".
                    String score = "0";
                    Share.cardInfo = responds;
                    if (responds != null && !StringUtils.isEmpty(responds.getScore())) {
                        score = responds.getScore();
                    } else {
                        // A null response, or one with an empty score, is replaced by a card info
                        // built from "0", so the next view creation fetches again.
                        Share.cardInfo = new UserCardInfo(score);
                    }
                    tvScore.setText(score);
                }

                @Override
                public void onErrorOccur(NetworkErrorDesc errorDesc) {
                    // On error only a toast appears, and the score from the arguments stays on
                    // screen.
                    Toast.makeText(mContext, errorDesc.getDesc(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNoDataGot() {
                    Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            tvScore.setText(Share.cardInfo.getScore());
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Falls back to Share.getCurrentPage() when no "enter_page" argument was given.
        if (enterPage == null)
            enterPage = Share.getCurrentPage();
        statisticsManager.saveExit(statisticsId, System.currentTimeMillis(), enterPage, userId);
    }
}
