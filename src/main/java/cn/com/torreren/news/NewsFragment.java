/*
 * Shows the user's messages in a swipeable list with pull-to-refresh and load-more paging; each
 * row can be deleted by swiping or opened in a web view. NewsManager supplies one page per call.
 * getMessages restarts at page 0, loadMoreData asks for the following page, and both pass results
 * to addMessages, which clears the list only when nextPage is 0. userMessagesList is passed to the
 * adapter when the view is built and is never reassigned, only changed in place and followed by
 * notifyDataSetChanged. Reloads are also started by onResume, a local broadcast, a successful
 * delete and queryMessageByJpushNotify.
 */
package cn.com.torreren.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.WebActivity;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.DividerListItemDecoration;
import cn.com.torreren.adapter.MessageAdapter;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.bean.EventPushMessage;
import cn.com.torreren.bean.NewsMessageItem;
import cn.com.torreren.manager.NewsManager;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.service.ShortcutBadgerHelper;
import cn.com.torreren.util.DisplayMetricsUtils;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.utils.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NewsFragment extends BaseUserFragment {

    private final String TAG = NewsFragment.class.getCanonicalName();
    @BindView(R.id.recyclerview_message)
    SwipeMenuRecyclerView swipeMenuRecyclerView;

    private List<NewsMessageItem> userMessagesList = new LinkedList<>();
    private MessageAdapter messageAdapter;
    /**
     * Stays "-1" unless initView finds a mobile number on activatedUser; it is sent to NewsManager
     * as is in either case.
     */
    private String mobile = "-1";
    /**
     * Index of the last page requested. It is 0 after every refresh; loadMoreData raises it before
     * its request and lowers it back on error.
     */
    private int nextPage = 0;
    /**
     * A reply whose size differs from this value is taken as the last page, e.g. 12 items against
     * 20 closes load-more.
     */
    private int pageSize = 20;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    private NewsManager newsManager;
    private boolean noMoreData = false;
    private LocalBroadcastManager broadcastManager;
    private MessageArrivedReceiver receiver;
    /**
     * Filled from outside the fragment and read only by queryMessageByJpushNotify.
     */
    public String message_title,link_url;
    private int messageType;


    /**
     * onCreateView reads "message_type" from the arguments, so the fragment has to carry arguments
     * like the ones set here; with none, getArguments() returns null there.
     */
    public static NewsFragment newInstance(String enterPageId, int messageType) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("enter_page", enterPageId);
        args.putInt("message_type", messageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageId = "no";
        newsManager = new NewsManager(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frag_user_message_list, container, false);
        ButterKnife.bind(this, fragmentView);
        messageType = getArguments().getInt("message_type");

        // Both listeners are set before autoRefresh, so the refresh it starts reaches getMessages.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMessages();
            }
        });

        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMoreData();
            }
        });
        smartRefreshLayout.autoRefresh();

        swipeMenuRecyclerView.setLongPressDragEnabled(false);

        SwipeMenuCreator mMenuCreator = SwipeMenuNewInstance(getActivity());

        swipeMenuRecyclerView.setSwipeMenuCreator(mMenuCreator);
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                // The adapter position is used directly as an index into userMessagesList, which
                // relies on the rows matching that list one to one and in order.
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                NewsMessageItem newsMessageItem = userMessagesList.get(adapterPosition);

                Map<String, String> params = new HashMap<>(1);
                params.put("messageId", newsMessageItem.getId());
                // The message is deleted on the server by its id. On success the row is not
                // removed locally; the whole list reloads from page 0 instead. On error only a
                // toast appears and the list is unchanged.
                MetroNetworkDataAcquisition.getInstance(getActivity().getApplicationContext()).postData(HttpHelper.Message.delMessage(), params, new OnHttpResultGotListener() {
                    @Override
                    public void onErrorGot(NetworkErrorDesc desc) {
                        toastMessage(desc.getDesc());
                    }

                    @Override
                    public void onPostResult(String result) {
                        getMessages();//刷新一下列表
                        toastMessage(getString(R.string.messages_deleting_success));
                    }
                });
            }
        };

        swipeMenuRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        messageAdapter = new MessageAdapter(swipeMenuRecyclerView, userMessagesList, R.layout.cell_user_message);
        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeMenuRecyclerView.addItemDecoration(new DividerListItemDecoration(getContext(), 1, 1.0F));
        swipeMenuRecyclerView.setAdapter(messageAdapter);

        // Only rows whose message has a non-empty hyperlink open anything; a null subject becomes
        // an empty title.
        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                NewsMessageItem newsMessageItem = (NewsMessageItem) data;
                String s;
                if (!StringUtils.isEmpty(newsMessageItem.getMessage().getHyperLink()))
                {
                    if(newsMessageItem.getMessage().getSubject() == null){
                        s = "";
                    }else{
                        s = newsMessageItem.getMessage().getSubject();
                    }
                    gotoNewsDetail(newsMessageItem.getMessage().getHyperLink(), s);
                }

            }
        });
        initView();
        return fragmentView;
    }


    /**
     * 跳转到消息详情
     *
     * @param link
     * @param subject
     */
    private void gotoNewsDetail(String link, String subject) {
        // For signed-in users, links to either shop host are rewritten by JointLoginService with
        // the stored current store number. Guests and all other links go through unchanged, e.g. a
        // guest opening a link on m.shop.example gets the plain link.
        if(!userManager.isGuest() && (link.contains("m.shop.example") || link.contains("app.shop-native.example")) ){
            String storeNumber = Utils.getGlobalSetting(getActivity().getApplicationContext(), "current_store_number");
            JointLoginService service = new JointLoginService();
            link = service.joinLogin(link,storeNumber);
        }
        navigator.navigateWebViewActivity(getActivity(), subject, link, "no");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds one menu layout used for every row whatever its view type: a single delete item on
     * the right side, 68dp wide converted to pixels and as tall as the row, with nothing on the
     * left.
     */
    public static SwipeMenuCreator SwipeMenuNewInstance(final Context context) {
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setText(context.getString(R.string.delete));
                deleteItem.setImage(R.drawable.ic_delete);
                deleteItem.setTextColor(context.getResources().getColor(R.color.white));
                deleteItem.setWidth(DisplayMetricsUtils.dip2px(context, 68));
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setBackgroundColor(context.getResources().getColor(R.color.red_del));

                rightMenu.addMenuItem(deleteItem);
            }
        };
        return mSwipeMenuCreator;
    }


    /**
     * Every resume reloads page 0 and clears the launcher badge count.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessages();
        ShortcutBadgerHelper.removeCount();
    }

    /**
     * Share.isNewsFragment is set here and reset in onPause.
     */
    private void initView() {
        Share.isNewsFragment = true;
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        receiver = new MessageArrivedReceiver();
        // Registered through LocalBroadcastManager, so only this action sent inside the app
        // reaches the receiver; onDestroyView unregisters it.
        IntentFilter filter = new IntentFilter("com.metro.intent.action.MESSAGE_ARRIVED");
        broadcastManager.registerReceiver(receiver, filter);
        // The mobile number is taken only when both the user and the number are present.
        if (activatedUser != null) {
            if(activatedUser.getMobileNumber()!= null){
                mobile = activatedUser.getMobileNumber();
            }
        }
    }

    protected void setMessages() {
        if (userMessagesList != null) {
            messageAdapter.notifyDataSetChanged();
        } else {
            swipeMenuRecyclerView.setAdapter(null);
        }
    }

    /**
     * Page 0 replaces the list and later pages append: a refresh returning 20 items gives 20 rows,
     * and a following load of page 1 returning 5 items gives 25.
     */
    protected void addMessages(List<NewsMessageItem> module) {
        if (nextPage == 0) {
            userMessagesList.clear();
        }
        userMessagesList.addAll(module);
        messageAdapter.notifyDataSetChanged();
    }

    private void getMessages() {
        // Paging resets and load-more reopens before the request, so a list previously marked
        // finished can load more again after a refresh.
        nextPage = 0;
        noMoreData = false;
        smartRefreshLayout.setLoadmoreFinished(false);
        newsManager.getNewsMessage(mobile, "0", String.valueOf(nextPage), String.valueOf(pageSize), new OnPostListener<List<NewsMessageItem>>() {
            @Override
            public void onSuccess(List<NewsMessageItem> data) {
                smartRefreshLayout.finishRefresh();
                if (data.size() != pageSize) {
                    noMoreData = true;
                    smartRefreshLayout.setLoadmoreFinished(true);
                }
                // An empty first page still goes to addMessages below, which clears the list
                // because nextPage is 0, so the user sees an empty list plus the toast.
                if(data.size() == 0){
                    toastMessage(getString(R.string.http_error_no_data));
                }
                // EventPushMessage(0) is posted on the default EventBus after every successful
                // refresh, for subscribers elsewhere.
                EventBus.getDefault().post(new EventPushMessage(0));
                addMessages(data);
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                smartRefreshLayout.finishRefresh();
                toastMessage(networkErrorDesc.getDesc());
            }
        });

    }

    private void loadMoreData() {
        // The page number is raised before the request so the call asks for the page after the
        // last one loaded.
        nextPage++;
        newsManager.getNewsMessage(mobile, "0", String.valueOf(nextPage), String.valueOf(pageSize), new OnPostListener<List<NewsMessageItem>>() {
            @Override
            public void onSuccess(List<NewsMessageItem> data) {
                smartRefreshLayout.finishLoadmore();
                // nextPage is above 0 here, so addMessages appends instead of replacing.
                addMessages(data);
                if (data.size() != pageSize) {
                    noMoreData = true;
                    smartRefreshLayout.setLoadmoreFinished(true);
                }
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                toastMessage(networkErrorDesc.getDesc());
                smartRefreshLayout.finishLoadmore();
                // Undoing the increment makes the next load-more ask for the same page again.
                nextPage--;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both shared flags are reset whenever the fragment leaves the foreground.
        Share.isDelete = false;
        Share.isNewsFragment = false;
    }

    @Override
    public void onDestroyView() {
        // The null checks cover a view destroyed before initView registered the receiver.
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    /**
     * link_url and message_title must be set before this call. When link_url is present,
     * WebActivity opens with that link, the title and an empty beaconId; the list reloads from
     * page 0 whether or not a link was set.
     */
    public void queryMessageByJpushNotify() {
        if (link_url != null) {
            Intent intent = new Intent();
            intent.putExtra("link", link_url);
            intent.putExtra("title", message_title);
            intent.putExtra("beaconId", "");
            intent.setClass(getActivity(), WebActivity.class);
            startActivity(intent);
        }
        getMessages();
    }

    /**
     * As an inner class, the receiver reloads this fragment's list on every matching broadcast it
     * gets.
     */
    class MessageArrivedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMessages();
        }
    }
}
