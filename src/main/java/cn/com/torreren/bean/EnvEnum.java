/*
 * Names three environments: Dev, Test and Pro.
 */
package cn.com.torreren.bean;

public enum  EnvEnum {
    Dev,Test,Pro
}
