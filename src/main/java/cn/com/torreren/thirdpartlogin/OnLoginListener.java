/*
 * Callback that receives either the platform name with its user-info map, or a failure.
 */
package cn.com.torreren.thirdpartlogin;

import java.util.HashMap;

public interface OnLoginListener{
	public boolean onLogin(String plat, HashMap<String, Object> res);
	public void fail();
}
