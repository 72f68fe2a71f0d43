/*
 * Fetches one page of a user's messages from the server, turns the JSON reply into UserMessage
 * objects and writes them to the local database. getEntity hands this manager and the caller's
 * listener to a CacheManager. getModuleFromServer builds the request from the MessageQueryModel
 * set beforehand, parses the reply into userMsgList and reports that list. saveToDatabase then
 * upserts the same list, keyed by server id and user id. userMsgList and md5 are shared between
 * the network callback and saveToDatabase, so what gets saved is whatever the latest fetch left
 * there.
 */
package cn.com.torreren.news;

import android.content.Context;

import cn.com.torreren.main.MetroBaseModuleManager;
import cn.com.torreren.model.UserMessage;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroDirectHttpConnection;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.utils.Utils;
import co.rentenor.sdk.core.cache.CacheManager;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageManager extends MetroBaseModuleManager<List<UserMessage>>{

    /**
     * Phone number passed as the first argument of HttpHelper.Message.getMessage on every fetch.
     */
    private String telphone = "";
    private MessageQueryModel mMessageQueryModel;
    /**
     * Profile id written as USER_ID on every parsed message; saveToDatabase also uses it, with the
     * server id, as the lookup key. It stays -1 only until the constructor sets it.
     */
    private int userProfileID = -1;
    /**
     * One list reused across fetches. getModuleFromServer clears it, its callback fills it and
     * hands it to the listener, and saveToDatabase writes it, so a caller holding this list sees
     * it change on the next fetch.
     */
    private List<UserMessage> userMsgList = new ArrayList<UserMessage>();
    /**
     * Hash of the most recent raw response body, copied onto each message of that page.
     */
    private String md5 = "";

    private Context context;
    private String time;

    public MessageManager(Context context, String telphone, int userProfileID) {
        super(context);
        this.context = context;
        this.telphone = telphone;
        this.userProfileID = userProfileID;
    }

    public MessageQueryModel getMessageQueryModel() {
        return mMessageQueryModel;
    }

    public void setMessageQueryModel(MessageQueryModel messageQueryModel) {
        mMessageQueryModel = messageQueryModel;
    }

    @Override
    public List<UserMessage> getModuleFromCache() {
        return null;
    }

    @Override
    public int getCacheStrategy() {
        return 1;
    }

    /**
     * Gives this manager and the listener to a new CacheManager; CacheManager, not this method,
     * decides whether and in what order the cache, server and database methods here run.
     */
    @Override
    public void getEntity(OnResultGotListener<List<UserMessage>> l) {
        CacheManager<List<UserMessage>> cm = new CacheManager<List<UserMessage>>();
        cm.setOnResultGotListener(l);
        cm.registerModule(this);
    }

    /**
     * Keeps the page just loaded in USER_MESSAGE: a message already kept for this user (same
     * server id) is replaced, a new one added.
     */
    @Override
    public void saveToDatabase() {
        try {
            Dao<UserMessage, ?> messageDao = dbHelper.getDao(UserMessage.class);
            for (UserMessage um : userMsgList) {
                // The lookup matches both the UUID and USER_ID columns, so the same server id
                // under another profile id is a separate row.
                Map<String, Object> key = new HashMap<String, Object>();
                key.put("UUID", um.getUuid());
                key.put("USER_ID", userProfileID);
                List<UserMessage> kept = messageDao.queryForFieldValuesArgs(key);
                if (kept.isEmpty()) {
                    messageDao.create(um);
                } else {
                    // ORMLite's update matches rows by id, so the kept row's local id is copied
                    // onto the fresh object first; otherwise the update would not target the kept
                    // row.
                    um.setId(kept.get(0).getId());
                    messageDao.update(um);
                }
            }
        } catch (SQLException e) {
            // A database error ends the loop: messages written before it stay written and the rest
            // of the page is not saved.
            e.printStackTrace();
        }
    }

    @Override
    public void getModuleFromServer(final OnResultGotListener<List<UserMessage>> l) {
        final MetroDirectHttpConnection connection = new MetroDirectHttpConnection(context);
        connection.setMethod("GET");

        // Emptied before the request so the callback builds this page from scratch; a list
        // returned by an earlier fetch is this same object and is emptied too.
        userMsgList.clear();

        // mMessageQueryModel must be set through setMessageQueryModel before this call. Its isdel
        // flag, page index and page size become the request values, with the two numbers turned
        // into text by concatenation, e.g. page 2 and size 10 give "2" and "10".
        String url = HttpHelper.Message.getMessage(telphone, mMessageQueryModel.getIsdel(), "" + mMessageQueryModel.getNextPage(), "" + mMessageQueryModel.getPageSize());
        connection.getDataOnCallBack(url, new MetroDirectHttpConnection.OnMetroHttpResultGotListener() {
            @Override
            public void onPostResult(String result) {
                // The hash covers the whole response, so every message of one page carries the
                // same md5.
                md5 = Utils.md5(result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // A reply without an "object" field falls back to "[]", so the listener gets
                    // an empty list rather than an error.
                    String object = jo.optString("object", "[]");
                    JSONArray array = new JSONArray(object);
                    for (int i = 0; i < array.length(); i++) {
                        String message = array.getString(i);
                        if (StringUtils.isEmpty(message)) {
                            continue;
                        }
                        String content = "";
                        String title = "";
                        String createonDate = "";
                        String link = "";
                        long createdTime = 0;
                        long modifiedTime = 0;

                        JSONObject jsonObject = new JSONObject(message);
                        // Server id of the entry, stored as the message's UUID; a missing id
                        // throws and sends the whole page to the catch block.
                        String deleteId = jsonObject.getString("id");
                        String msg = jsonObject.optString("message", "");

                        // A missing "message" field leaves msg as "", and parsing that empty text
                        // throws, so such an entry also fails the whole page.
                        JSONObject obj = new JSONObject(msg);
                        // the inner message must carry an id, otherwise the whole result is rejected
                        obj.getString("id");
                        content = obj.optString("detail", "");
                        title = obj.optString("subject", "");
                        // createdTime is read twice, once as text for the timestamp and once as a
                        // number. A value of 42 gives 42 both ways. When it is absent the text is
                        // "0", so the timestamp becomes 0. A value of 1.5 reads as "1.5",
                        // parseLong throws and the page fails.
                        createonDate = obj.optString("createdTime", "0");
                        link = obj.optString("hyperLink", "");
                        createdTime = obj.optLong("createdTime", 0);
                        modifiedTime = obj.optLong("modifiedTime", 0);

                        UserMessage um = new UserMessage();
                        if (!StringUtils.isEmpty(createonDate)) {
                            um.setTimestamp(java.lang.Long.parseLong(createonDate));
                        }
                        um.setUuid(deleteId);
                        um.setUserId(userProfileID);
                        um.setTitle(title);
                        um.setContent(content);
                        // Each fetched message is stored as unread; saveToDatabase writes this
                        // object over any kept row, read flag included.
                        um.setRead(0);
                        um.setLink(link);
                        um.setCreatedTime(createdTime);
                        um.setModifiedTime(modifiedTime);
                        um.setMd5(md5);
                        userMsgList.add(um);
                    }
                    // This is reached only when every element parsed. Any exception instead
                    // reports the connection's unknown error, and userMsgList keeps the entries
                    // added before the failure.
                    l.onResultGot(false, userMsgList);
                } catch (Exception e) {
                    l.onErrorOccur(connection.getUnknowError());
                    e.printStackTrace();
                }
            }

            // Client and server HTTP errors pass the connection's error description straight to
            // the listener.
            @Override
            public void onClientErrorResult(DirectHttpConnection.ErrorDesc result) {
                l.onErrorOccur(result);
            }

            @Override
            public void onServerErrorResult(DirectHttpConnection.ErrorDesc result) {
                l.onErrorOccur(result);
            }
        });
    }
}
