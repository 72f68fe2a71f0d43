/*
 * Extends Register with a WeChat open id and union id, both null until set; the constructor only
 * runs Register's no-argument constructor.
 */
package cn.com.torreren.bean;

public class WeixinRegisterBean extends Register {
    private String weChatOpenId;
    private String weChatUnionId;

    public WeixinRegisterBean(){
        super();
    }

    public String getWeChatOpenId() {
        return weChatOpenId;
    }

    public void setWeChatOpenId(String weChatOpenId) {
        this.weChatOpenId = weChatOpenId;
    }

    public String getWeChatUnionId() {
        return weChatUnionId;
    }

    public void setWeChatUnionId(String weChatUnionId) {
        this.weChatUnionId = weChatUnionId;
    }
}
