/*
 * Shows a list of notices with pull-to-refresh only; tapping a row opens its link in a web view
 * titled with the notice string. NoticeManager returns the whole list in one call with empty
 * parameters. onViewCreated starts the first load through autoRefresh, and each success replaces
 * noticeNewItemList with the returned list and passes it to the adapter's refresh. onDestroy
 * cancels pending requests through NoticeManager.
 */
package cn.com.torreren.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.DividerListItemDecoration;
import cn.com.torreren.adapter.MessageGongGaoAdapter;
import cn.com.torreren.adapter.NoticeNewItem;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.manager.NoticeManager;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.utils.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NewsGonggaoFragment extends BaseUserFragment {

    private final String TAG = NewsGonggaoFragment.class.getCanonicalName();
    @BindView(R.id.recyclerview_message)
    SwipeMenuRecyclerView swipeMenuRecyclerView;

    /**
     * Reassigned to the list returned by each successful load rather than changed in place.
     */
    private List<NoticeNewItem> noticeNewItemList = new LinkedList<>();
    private MessageGongGaoAdapter messageAdapter;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    private NoticeManager noticeManager;


    public static NewsGonggaoFragment newInstance(String enterPageId, int messageType) {
        NewsGonggaoFragment fragment = new NewsGonggaoFragment();
        Bundle args = new Bundle();
        args.putString("enter_page", enterPageId);
        args.putInt("message_type", messageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticeManager = new NoticeManager(getContext().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frag_user_notice_list, container, false);
        ButterKnife.bind(this, fragmentView);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getNotices();
            }
        });

        // No swipe menu creator is set here, unlike the message list.
        swipeMenuRecyclerView.setLongPressDragEnabled(false);
        messageAdapter = new MessageGongGaoAdapter(swipeMenuRecyclerView, noticeNewItemList, R.layout.cell_user_gonggao);
        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeMenuRecyclerView.addItemDecoration(new DividerListItemDecoration(getContext(), 1, 1.0F));
        swipeMenuRecyclerView.setAdapter(messageAdapter);

        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                NoticeNewItem noticeNewItem = (NoticeNewItem) data;
                // Rows without a link ignore taps, and the page title is the R.string.notice text,
                // not anything taken from the notice itself.
                if (!StringUtils.isEmpty(noticeNewItem.getLink()))
                {
                    gotoNewsDetail(noticeNewItem.getLink(), getString(R.string.notice));
                }

            }
        });
        return fragmentView;
    }


    /**
     * 跳转到消息详情
     *
     * @param link
     * @param title
     */
    private void gotoNewsDetail(String link, String title) {

        // Applies the same rewrite as the message list: for signed-in users, links to either shop
        // host get the stored current store number through JointLoginService, while guests and
        // other links keep the plain link.
        if(!userManager.isGuest() && (link.contains("m.shop.example") || link.contains("app.shop-native.example")) ){
            String storeNumber = Utils.getGlobalSetting(getActivity().getApplicationContext(), "current_store_number");
            JointLoginService service = new JointLoginService();
            link = service.joinLogin(link,storeNumber);
        }
        navigator.navigateWebViewActivity(getActivity(), title, link, "31");
    }

    /**
     * 跳转到登录页面
     */
    private void gotoLandActivity() {
        startActivityForResult(LandingActivity.newIntent(getActivity(), false), 2004);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh starts here, after onCreateView has set its listener, so it reaches
        // getNotices.
        smartRefreshLayout.autoRefresh();
    }

    private void getNotices() {
        // Empty parameters: the request carries no paging or filter values, and one call returns
        // the full list.
        Map<String, String> params = new HashMap<>();
        noticeManager.getNoticeList(params, new OnPostListener<List<NoticeNewItem>>() {
                @Override
                public void onSuccess(List<NoticeNewItem> data) {
                    smartRefreshLayout.finishRefresh();
                    // Load-more is marked finished after each success because the list arrives
                    // whole.
                    smartRefreshLayout.setLoadmoreFinished(true);
                    // A null result keeps the previous list and shows the no-data toast; an empty
                    // non-null list replaces the rows with nothing and shows no toast.
                    if(data != null) {
                        noticeNewItemList = data;
                        messageAdapter.refresh(noticeNewItemList);
                    }else{
                        toastMessage(getString(R.string.no_data));
                    }

                }

                @Override
                public void onError(NetworkErrorDesc networkErrorDesc) {
                    // On error the spinner stops and the current list stays as it was.
                    smartRefreshLayout.finishRefresh();
                    toastMessage(networkErrorDesc.getDesc());
                }
            });
    }

    @Override
    public void onDestroy() {
        // Pending notice requests are cancelled through NoticeManager once the fragment is
        // destroyed.
        super.onDestroy();
        noticeManager.cancelRequest();
    }
}
