/*
 * Turns two parallel string-array resources into a list of name and URL pairs for one category's
 * second level, reading them through the application singleton.
 */
package cn.com.torreren.model;

import android.support.annotation.ArrayRes;

import cn.com.torreren.beacon.MyApplication;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 海淘第二层分类
 */
public class SecondCategory implements Serializable {

    private String mName;
    private String mUrl;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 创建一个二级分类信息
     * @param secondCategoryNameArrayId 二级分类名称数组
     * @param secondCategoryUrlArrayId  二级分类地址数组
     */
    public static List<SecondCategory> newSecondCategoryList(
            @ArrayRes int secondCategoryNameArrayId, @ArrayRes int secondCategoryUrlArrayId) {
        // The URL array drives the loop, so the name array must have at least as many entries;
        // extra names are ignored. Example: three URLs and four names give three items.
        String[] secondCategoryUrls = MyApplication.getInstance()
                .getResources().getStringArray(secondCategoryUrlArrayId);
        String[] secondCategoryName = MyApplication.getInstance()
                .getResources().getStringArray(secondCategoryNameArrayId);
        // A new list is built on every call; nothing is cached.
        List<SecondCategory> categories = new LinkedList<>();
        for (int i = 0; i < secondCategoryUrls.length; i++) {
            SecondCategory secondCategory = new SecondCategory();
            secondCategory.setName(secondCategoryName[i]);
            secondCategory.setUrl(secondCategoryUrls[i]);
            categories.add(secondCategory);
        }
        return categories;
    }
}
