/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.com.torreren.util;

public class WechatUtils  {
}
