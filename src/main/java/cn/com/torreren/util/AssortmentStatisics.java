/*
 * Keeps one shared, in-memory tally of item clicks per store and lets the tally be saved and
 * reloaded through global settings. clickAssortment adds one click to countMap. restoreCount
 * reloads a JSON snapshot from the assortment_click_count setting, along with the saved start
 * time. commitCount turns countMap into a JSON array of store/assortment_id/counter objects when a
 * card number is active, and otherwise clears both memory and the saved copy. The
 * assortment_success flag is written false when counts are stored and true on reset, and
 * isCommitSuccess reads it back.
 */
package cn.com.torreren.util;

import android.content.Context;

import cn.com.torreren.profile.UserManager;

import co.rentenor.base.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssortmentStatisics {

    /**
     * Created by the first getIntance call and kept for the life of the process, together with the
     * context passed at that first call.
     */
    private static AssortmentStatisics assortmentStatisics;
    private Context context;
    private long appStartTime;
    /**
     * Store id to (item id to click count). Counts are held as decimal strings so clicked and
     * restored values share one shape.
     */
    private Map<String, Map<String, String>> countMap = new HashMap<String, Map<String, String>>();
    private UserManager userManager;
    private AssortmentStatisics(Context context) {
        this.context = context;

        userManager = UserManager.getInstance(context);
    }

    /**
     * 单例模式获取AssortmentStatisics 对象
     *
     * @param context 上下文对象
     * @return AssortmentStatisics 实例对象
     */
    synchronized public static AssortmentStatisics getIntance(Context context) {
        // The method is synchronized, so concurrent first calls build only one instance. Any
        // context passed on later calls is ignored.
        if (assortmentStatisics == null) {
            assortmentStatisics = new AssortmentStatisics(context);

        }
        return assortmentStatisics;
    }

    /**
     * 设置应用启动时间
     *
     * @param appStartTime
     */
    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }



    /**
     *
     * @param storeId 商场的id
     * @param assortmentId 商品的id
     */
    public void clickAssortment(String storeId, String assortmentId)  {
        Map<String, String> statisicsMap = countsOf(storeId);
        if(statisicsMap.containsKey(assortmentId)) {
            // Parses the stored string and adds one, so "4" becomes "5". A restored counter that
            // is not an integer makes Integer.parseInt throw NumberFormatException here.
            String count = statisicsMap.get(assortmentId);
            statisicsMap.put(assortmentId, String.valueOf(Integer.parseInt(count) + 1));
        } else {
            statisicsMap.put(assortmentId, String.valueOf(1));
        }
        // countsOf returns a detached new map for an unseen store, so this put is what registers
        // it. For a known store, the put re-stores the same object.
        countMap.put(storeId, statisicsMap);
    }

    /**
     * The click counts of one store; a new empty map for a store with none yet.
     */
    private Map<String, String> countsOf(String storeId) {
        // HashMap accepts a null key, so a null storeId is counted like any other id.
        Map<String, String> counts = countMap.get(storeId);
        return counts != null ? counts : new HashMap<String, String>();
    }

    /**
     * 清理当前分类计数（内存与文件）
     */
    private void resetCount() {
        countMap.clear();
        // Clears the saved snapshot as well and sets the success flag, so isCommitSuccess reports
        // true after a reset.
        Utils.saveGlobalSetting(context, "assortment_click_count", "");
        Utils.saveGlobalSetting(context, "assortment_success", true);
    }

    /**
     * 判断当前商品统计是否提交成功
     *
     * @return true / 上一次提交成功 false / 上一次提交失败
     */
    public boolean isCommitSuccess() {
        // Defaults to true when the flag has never been saved.
        return Utils.getGlobalSettingBoolean(context,"assortment_success", true);
    }

    /**
     * 将分类信息统计保存到文件
     *
     * @param count 计数数据（JSON 格式）
     */
    private void storeCount(String count) {
        Utils.saveGlobalSetting(context,"assortment_click_count", count);
        // Writing false next to the saved counts marks them as not yet committed.
        Utils.saveGlobalSetting(context,"assortment_success", false);
        Utils.saveGlobalSetting(context, "assortment_app_start_time", appStartTime);
    }

    /**
     * 将统计的点击数恢复到内存中
     */
    public void restoreCount() {
        // Becomes 0 when no start time was ever saved.
        appStartTime = Utils.getGlobalSettingLong(context, "assortment_app_start_time", 0);

        String result = Utils.getGlobalSetting(context, "assortment_click_count");
        try {
            // Input that is not an object with a "data" array throws JSONException, which is
            // logged. Rows read before a failing row stay loaded.
            JSONObject jsonData = new JSONObject(result);
            JSONArray jsonArray = jsonData.getJSONArray("data");
            int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                JSONObject tmp = jsonArray.getJSONObject(i);
                // optString yields "" for a row with no store field, so such rows are grouped
                // under the empty key.
                String storeId = tmp.optString("store");
                String assortmentId = tmp.getString("assortment_id");
                String count = tmp.getString("counter");

                Map<String, String> storeMap = countsOf(storeId);
                // Replaces, rather than adds to, any count already held for that item, so calling
                // this after clicks overwrites those items' tallies.
                storeMap.put(assortmentId, count);
                countMap.put(storeId, storeMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 整理分类信息统计数据
     */
    public void commitCount() {
        // With no active card number, nothing is built and the tally is discarded.
        if(org.apache.commons.lang3.StringUtils.isEmpty(userManager.getActivateCardNumber())) {
            resetCount();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if(countMap != null && countMap.size() > 0) {
                Iterator<Map.Entry<String, Map<String,String>>> iterator = countMap.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, Map<String, String>> entry = iterator.next();
                    String storeId = entry.getKey();
                    Map<String, String> val = entry.getValue();
                    Iterator<Map.Entry<String, String>> iter = val.entrySet().iterator();

                    while (iter.hasNext()) {
                        // One object per store and item. For example, store "S1" holding {"A":"2"}
                        // gives {"assortment_id":"A","counter":"2","store":"S1"}.
                        JSONObject tmp = new JSONObject();
                        Map.Entry<String, String> entry1 = iter.next();

                        String assortmentId = entry1.getKey();
                        String counter = entry1.getValue();

                        tmp.put("assortment_id", assortmentId);
                        tmp.put("counter", counter);
                        tmp.put("store", storeId);
                        jsonArray.put(tmp);
                    }

                }

            }
            // The "data" key and field names match what restoreCount parses.
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
