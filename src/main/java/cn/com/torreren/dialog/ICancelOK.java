/*
 * Callback pair for a two-choice prompt: one method per answer.
 */
package cn.com.torreren.dialog;

public interface ICancelOK {
    public void cancel();
    public void ok();
}
