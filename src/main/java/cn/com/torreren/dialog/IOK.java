/*
 * Single-method callback for a prompt that has one answer.
 */
package cn.com.torreren.dialog;

public interface IOK {
    void ok();
}
