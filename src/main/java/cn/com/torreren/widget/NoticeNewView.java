/*
 * Shows a rotating list of notices. On creation it adds an inflated layout whose ViewFlipper
 * cycles children with slide-in-bottom and slide-out-top animations. initData supplies the items
 * and a listener, and builds one marquee-scrolling row per item. A tap on a row passes that row's
 * item to the listener. releaseResource stops the flipping and drops the views, so call it last,
 * because initData needs the flipper.
 */
package cn.com.torreren.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.com.torreren.R;
import cn.com.torreren.adapter.NoticeNewItem;

import com.dalong.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

public class NoticeNewView extends LinearLayout {

    private Context context;
    private View noticeNewView;
    private ViewFlipper viewFlipper;
    private List<NoticeNewItem> datas = new ArrayList<NoticeNewItem>();
    private NoticeNewListener noticeNewListener;
    private int currentPosition = -1;  //当前item下标

    public NoticeNewView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NoticeNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public NoticeNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so its layout params come from the addView call below.
        noticeNewView = LayoutInflater.from(context).inflate(R.layout.view_noticenew_layout, null);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(noticeNewView, layoutParams);

        viewFlipper = (ViewFlipper) noticeNewView.findViewById(R.id.viewflipper);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));
        // Flipping starts before any data exists; the flipper shows nothing until initData adds
        // rows.
        viewFlipper.startFlipping();
    }


    public void initData(List<NoticeNewItem> datas, NoticeNewListener noticeNewListener) {
        // The list is kept by reference, not copied; clicks later read from it by index, so
        // changing it afterward changes what the listener receives.
        this.datas = datas;
        this.noticeNewListener = noticeNewListener;
        initNoticeNewView();
    }

    /**动态判断item条目，对ViewFlipper容器View數量進行初始化*/
    private void initNoticeNewView() {
        // Null or empty data returns before removeAllViews, so the previous rows stay on screen.
        if (datas == null || datas.size() == 0) return;
        viewFlipper.removeAllViews();
        for (int i=0; i<datas.size(); i++) {
            View noticeView = LayoutInflater.from(context).inflate(R.layout.noticeview_item, null);
            MarqueeView textView = (MarqueeView) noticeView.findViewById(R.id.textview_notice_item);
            textView.setText(datas.get(i).getTitle());
            textView.startScroll();
            // Final copy of the loop index so each anonymous listener keeps its own row, e.g. the
            // third row always reports datas.get(2).
            final int position = i;
            noticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(position);
                }
            });
            viewFlipper.addView(noticeView);
        }
    }

    /**
     * item点击事件
     */
    private void itemClick(int position) {
        // With no listener set, taps do nothing.
        if (null != noticeNewListener) {
            noticeNewListener.onItemClickListener(datas.get(position));
        }
    }

    public interface NoticeNewListener {
        public void onItemClickListener(NoticeNewItem item);
    }

    public void releaseResource() {
        // Both references are nulled below, so a second call does nothing.
        if(noticeNewView != null){
            if (viewFlipper != null) {
                viewFlipper.stopFlipping();
                viewFlipper.removeAllViews();
                viewFlipper = null;
            }
            noticeNewView = null;
        }
    }
}
