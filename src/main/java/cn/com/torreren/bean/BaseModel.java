package cn.com.torreren.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import cn.com.torreren.net.HttpHelper;

/**
 * JSON envelope of the app server: {"code": 200|1 (ok) or 0 (error), "message": ..., "status": ..., "object": T}.
 */
public class BaseModel<T> {

    private int code;
    private String message;
    private int status;
    private T object;

    /**
     * The envelope read from an answer's body, of the given type; null for an empty body or one
     * that is not JSON (an error page, say).
     */
    public static <T> T fromJson(Gson gson, String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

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
