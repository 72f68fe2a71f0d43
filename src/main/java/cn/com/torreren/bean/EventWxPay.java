/*
 * Carries one integer resultCode, which is 0 when the no-argument constructor is used and is set
 * by the other constructor or the setter.
 */
package cn.com.torreren.bean;

public class EventWxPay {

    private int resultCode;

    public EventWxPay(
    ){

    }

    public EventWxPay(int resultCode){
        this.resultCode = resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
