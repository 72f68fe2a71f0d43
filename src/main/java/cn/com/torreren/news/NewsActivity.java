/*
 * Message centre with two tabs switched by a segment control: personal messages and announcements,
 * both created with the page id taken from the intent. A link passed in the intent is handed to
 * the message fragment after resume, once that fragment has a view, and only once per activity
 * instance.
 */
package cn.com.torreren.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.StringUtils;

import com.flyco.tablayout.SegmentTabLayout;

import java.util.ArrayList;

/**
 * 消息中心: personal messages (NewsFragment) and announcements (NewsGonggaoFragment) as two tabs.
 * Extras: "enter_page" (statistics page id, "15" from Navigator) and "link" (with "title"): a
 * non-empty link is opened once the message list is up.
 */
public class NewsActivity extends BaseUserActivity {

    @BindView(R.id.segmenttablayout_news)
    SegmentTabLayout segmentTabLayout;

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private NewsFragment newsFragment;
    private String link;
    private boolean linkHandled = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, NewsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        ButterKnife.bind(this);
        String enterPage = getIntent().getStringExtra("enter_page");
        // A missing or empty enter_page falls back to "no" as the page id, which both fragments
        // also receive.
        pageId = StringUtils.isEmpty(enterPage) ? "no" : enterPage;
        link = getIntent().getStringExtra("link");
        // Only a first creation opens the link; after recreation it has been shown already.
        linkHandled = savedInstanceState != null;

        String[] titles = new String[]{getString(R.string.messages), getString(R.string.notice)};
        newsFragment = NewsFragment.newInstance(pageId, 0);
        fragments.clear();
        fragments.add(newsFragment);
        fragments.add(NewsGonggaoFragment.newInstance(pageId, 1));
        segmentTabLayout.setTabData(titles, this, R.id.fl_news_container, fragments);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the fragments have resumed, so the view check normally passes
        // here; if the fragment is not yet added or has no view, the link waits for a later resume
        // because linkHandled stays false.
        if (!linkHandled && !StringUtils.isEmpty(link) && newsFragment.isAdded() && newsFragment.getView() != null) {
            // Set before the query so that a following resume does not open the link again.
            linkHandled = true;
            newsFragment.link_url = link;
            newsFragment.message_title = getIntent().getStringExtra("title");
            newsFragment.queryMessageByJpushNotify();
        }
    }

    @OnClick(R.id.iv_news_back)
    void backClick() {
        finish();
    }
}
