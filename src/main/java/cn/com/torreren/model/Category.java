/*
 * Builds the shopping category menu from Android resources. newHotCategory pairs each name in the
 * category_items string array with a fixed drawable and two array resource IDs, and each Category
 * later expands those IDs into its second-level list through SecondCategory. Resources are read
 * through the application singleton, so it must exist before either factory runs.
 */
package cn.com.torreren.model;

import android.support.annotation.ArrayRes;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * 海淘分类
 */
public class Category {

    private String mName;
    private int mImage;
    /**
     * Holds an array resource ID, not the names themselves; the strings are only loaded when
     * newSecondCategory is called.
     */
    @ArrayRes
    private int secondCategoryNameArrayId;
    @ArrayRes
    private int secondCategoryUrlArrayId;

    public Category(String name, int image, int secondCategoryNameArrayId, int secondCategoryUrlArrayId) {
        mName = name;
        mImage = image;
        this.secondCategoryNameArrayId = secondCategoryNameArrayId;
        this.secondCategoryUrlArrayId = secondCategoryUrlArrayId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getImage() {
        return mImage;
    }

    public void setImage(int image) {
        mImage = image;
    }

    public int getSecondCategoryNameArrayId() {
        return secondCategoryNameArrayId;
    }

    public void setSecondCategoryNameArrayId(int secondCategoryNameArrayId) {
        this.secondCategoryNameArrayId = secondCategoryNameArrayId;
    }

    public int getSecondCategoryUrlArrayId() {
        return secondCategoryUrlArrayId;
    }

    public void setSecondCategoryUrlArrayId(int secondCategoryUrlArrayId) {
        this.secondCategoryUrlArrayId = secondCategoryUrlArrayId;
    }

    /**
     * 创建一些热门推荐的品类
     */
    public static List<Category> newHotCategory() {
        String[] categoryItems = MyApplication.getInstance().getResources().getStringArray(R.array.category_items);
        // The four arrays are matched by position: entry i of category_items gets imageIds[i] and
        // the two array IDs at i, so the order here must follow the order of the resource.
        int[] imageIds = new int[]{R.drawable.category_food_drinks_selector, R.drawable.category_food_imported_selector
                , R.drawable.category_food_snacks_selector, R.drawable.category_food_baking_word
                , R.drawable.category_toy_selector, R.drawable.category_maquillage_selector};
        int[] secondCategoryArrayName = new int[]{R.array.category_imported_drink, R.array.category_milk_dairy
                , R.array.category_casual_snacks, R.array.category_baking_world
                , R.array.category_mother_and_child, R.array.category_beauty_makeup};
        int[] secondCategoryArrayUrl = new int[]{R.array.category_imported_drink_url, R.array.category_milk_dairy_url
                , R.array.category_casual_snacks_url, R.array.category_baking_world_url
                , R.array.category_mother_and_child_url, R.array.category_beauty_makeup_url};
        List<Category> categories = new LinkedList<>();
        // The loop runs over the resource's length, so category_items must have at most six
        // entries or the fixed arrays are indexed past their end; with fewer, the trailing entries
        // here go unused.
        for (int i = 0; i < categoryItems.length; i++) {
            Category category = new Category(categoryItems[i], imageIds[i]
                    , secondCategoryArrayName[i], secondCategoryArrayUrl[i]);
            categories.add(category);
        }
        return categories;
    }

    /**
     * 通过的每个品类的info
     */
    public List<SecondCategory> newSecondCategory() {
        // Each call reads the resources again and returns a new list.
        return SecondCategory.newSecondCategoryList(secondCategoryNameArrayId, secondCategoryUrlArrayId);
    }

}
