/*
 * Reports whether the user has coupons by checking two identifiers saved in the app's private
 * preferences file.
 */
package cn.com.torreren.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.torreren.beacon.MyApplication;

public class MyCouponsUtils {
    /**判断是否有自己的优惠券*/
    public static boolean isHasCoupons() {
        SharedPreferences userInfoPre = MyApplication.getInstance().getSharedPreferences("Metro", Context.MODE_PRIVATE);
        String unionid = userInfoPre.getString("unionid", "");
        String mappid = userInfoPre.getString("mappid", "");
        // True if either key holds a non-empty value; a missing key reads as empty.
        return !TextUtils.isEmpty(unionid) || !TextUtils.isEmpty(mappid);
    }
}
