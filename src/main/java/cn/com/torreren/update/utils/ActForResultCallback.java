/*
 * Callback for an activity result that passes the request code and result Intent but no result
 * code.
 */
package cn.com.torreren.update.utils;

import android.content.Intent;

public interface ActForResultCallback {
    public void onActivityResult(int requestCode, Intent data);
}
