/*
 * Holds one private page string and offers no constructor arguments or accessors.
 */
package cn.com.torreren.bean;

public class StaticPageEnum {
    private String page;
}
