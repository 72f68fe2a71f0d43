/*
 * Fetches a member's points for a 22-character card number and reports them as a CardInfo.
 * getScore rejects any other length at once with a null result. Otherwise it sends a GET to the
 * member-details endpoint through an anonymous MetroHttpConnection, whose onPostExecute parses the
 * body as XML and passes the AvailablePoints text to the listener. getRootElement parses a string
 * into a DOM root, rejecting DOCTYPE declarations where the parser supports that.
 * getAvailablePointsFromXml reads single tags from that root and gives null on any failure.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.util.Log;

import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroHttpConnection;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 积分服务
 */
public class ScoreManager {

    public void getScore(final Context context, String cardNum, final OnResultGotListener<CardInfo> onResultGotListener) {

        //卡号必须为22位
        if (StringUtils.isEmpty(cardNum) || cardNum.length() != 22) {
            if (onResultGotListener != null) {
                onResultGotListener.onResultGot(false, null);
            }
            return;
        }

        MetroHttpConnection connection = new MetroHttpConnection(context) {
            @Override
            protected void onPostExecute(String result) {
                onResultGotListener.onResultGot(false, getAvailablePointsFromXml(result));
                Log.d("TEST---------", result);
            }

            @Override
            protected void onPostResult(String result) {

            }

            @Override
            protected void onClientErrorResult(String result) {
                // Reads error_message from a JSON reply into an ErrorDesc; if the reply is not
                // JSON or lacks that key, an unknown-error descriptor with code -101 is sent
                // instead.
                super.onClientErrorResult(result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    DirectHttpConnection.ErrorDesc errorDesc = new DirectHttpConnection.ErrorDesc();
                    errorDesc.setDesc(jObject.getString("error_message"));
                    if (onResultGotListener != null) {
                        onResultGotListener.onErrorOccur(errorDesc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onResultGotListener != null) {
                        onResultGotListener.onErrorOccur(getUnknowError(context));
                    }
                }
            }
        };
        connection.doGet(HttpHelper.SPI.getMemberDetails() + "?cardno=" + cardNum);
    }

    private DirectHttpConnection.ErrorDesc getUnknowError(Context context) {
        DirectHttpConnection.ErrorDesc unknowError = new DirectHttpConnection.ErrorDesc();
        // -101 is the same value MetroHttpConnection uses as its default client-error code.
        unknowError.setError(-101);
        unknowError.setDesc(context.getString(R.string.unknow_error));
        return unknowError;
    }

    /**
     * Holds the points as the raw tag text, not as a number.
     */
    public static class CardInfo implements Serializable {
        private String score;

        public CardInfo(String score) {
            this.score = score;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    /**
     * 根据XML 读取可用积分
     *
     * @return 解析失败时返回null
     */
    private CardInfo getAvailablePointsFromXml(String xmlReponse) {
        CardInfo cardInfo = null;
        try {
            getRootElement(xmlReponse).getElementsByTagName("AvailablePoints");
            // Each call parses the whole string again. item(0) is null when a tag is absent, as
            // the root is when parsing fails, and the resulting NullPointerException is caught
            // below. So a reply that lacks AvailablePoints or either name tag gives null.
            String score = getRootElement(xmlReponse).getElementsByTagName("AvailablePoints").item(0)
                    .getTextContent();
            String firstName = getRootElement(xmlReponse).getElementsByTagName("CardHolderFirstName").item(0)
                    .getTextContent();
            String lastName = getRootElement(xmlReponse).getElementsByTagName("CardHolderLastName").item(0)
                    .getTextContent();
            cardInfo = new CardInfo(score);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardInfo;
    }

    /**
     * 获取XML根 节点
     *
     * @return 解析失败时返回null
     */
    public static Element getRootElement(String xmlReponse) {

        Element root = null;
        // 使用ByteArrayInputStream作为String（xml）的输入流
        ByteArrayInputStream inputStream = null;
        try {
            // 1.创建一个DocumentBuilderFactory对象
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // 禁止DOCTYPE与实体展开，解析器不支持该特性时忽略
            try {
                // Setting this feature makes the parser reject any document that contains a
                // DOCTYPE; a parser that does not know the feature throws, which is only logged,
                // and setup continues.
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            // A second guard: entity references are left unexpanded.
            documentBuilderFactory.setExpandEntityReferences(false);
            // 2.创建一个DocumentBuilder对象
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // 3.得到输入流
            inputStream = new ByteArrayInputStream(xmlReponse.getBytes("utf-8"));
            // 4.通过DocumentBuilder的parse（）方法将输入流解析成一个Document
            Document document = documentBuilder.parse(inputStream);
            // 5.获取根节点
            root = document.getDocumentElement();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null whenever any step above threw.
        return root;
    }
}
