/*
 * Shows one full-screen image that may link to a web page. newInstance packs the image url, link
 * and title into the fragment arguments, and onViewCreated reads them back before initView loads
 * the image with Glide and installs the click handler. A click always records an event, but it
 * opens the web view screen only when a link is present.
 */
package cn.com.torreren.land;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.util.StringUtils;

import com.bumptech.glide.Glide;

public class ZhanpingFragment extends BaseFragment {

    @BindView(R.id.imageview_guid)
    ImageView imageViewGuid;

    private String url = "";
    private String link = "";
    private String title = "";
    public static ZhanpingFragment newInstance(String url, String link, String title) {
        ZhanpingFragment f = new ZhanpingFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("link", link);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageId = "no";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhanpin, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keys match those written in newInstance, and the fields are filled just before
        // initView reads them.
        url = getArguments().getString("url");
        link = getArguments().getString("link");
        title = getArguments().getString("title");
        initView();
    }

    private void initView() {
        // An empty url skips Glide and shows the default drawable directly. Otherwise the same
        // drawable is shown while loading and again if the load fails.
        if (!StringUtils.isEmpty(url)) {
            Glide.with(getContext())
                .load(url)
                .placeholder(R.drawable.zhanping_default)
                .error(R.drawable.zhanping_default)
                .into(imageViewGuid);
        } else {
            imageViewGuid.setImageResource(R.drawable.zhanping_default);
        }
        imageViewGuid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // actionId is assigned before saveClickEvent runs so the click is recorded under
                // it. This happens even when there is no link to open.
                ZhanpingFragment.this.actionId = "jump-1";
                ZhanpingFragment.this.saveClickEvent();
                if (!StringUtils.isEmpty(link)) {
                    navigator.navigateWebViewActivity(getActivity(), title, link, "28");
                    // Finishing the host activity after navigating means going back from the web
                    // page does not return to this image.
                    getActivity().finish();
                }
            }
        });
    }
}
