/*
 * Two-level message record: the outer item holds an id and a nested Message with a subject, detail
 * text, a link and a creation time, all read-only strings.
 */
package cn.com.torreren.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the message list (getMessage): its id and the message itself.
 */
public class NewsMessageItem {

    private String id;
    private Message message;

    public String getId() {
        return id;
    }

    public Message getMessage() {
        return message;
    }

    public static class Message {

        private String subject;
        private String detail;
        private String hyperLink;
        /**
         * Epoch milliseconds.
         */
        @SerializedName("createdTime")
        private String createTime;

        public String getSubject() {
            return subject;
        }

        public String getDetail() {
            return detail;
        }

        public String getHyperLink() {
            return hyperLink;
        }

        /**
         * The value comes from the JSON key createdTime and stays a string, so callers must parse
         * the number themselves.
         */
        public String getCreateTime() {
            return createTime;
        }
    }
}
