/*
 * Holds one compile-time debug switch, declared off.
 */
package cn.com.torreren.util;

public class DebugCons {
	public static final boolean IS_YOU_XIANG_HUI_DEBUG2 = false;
}
