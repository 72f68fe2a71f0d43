package cn.com.torreren.bean;

import cn.com.torreren.net.HttpHelper;

/**
 * JSON envelope of the app server: {"code": 200|1 (ok) or 0 (error), "message": ..., "status": ..., "object": T}.
 */
public class BaseModel<T> {

    private int code;
    private String message;
    private int status;
    private T object;

    public boolean isSuccess() {
        return code == HttpHelper.CODE_OK_200 || code == HttpHelper.CODE_OK_1;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public T getObject() {
        return object;
    }
}
