package cn.com.torreren.home.classify;

import cn.com.torreren.category.CategoryFragment;

/**
 * 首页"分类"标签页 (HomeActivity tab 1): the category list of CategoryFragment as a tab.
 */
public class ClassifyFragment extends CategoryFragment {

    public static ClassifyFragment newInstance() {
        return new ClassifyFragment();
    }
}
