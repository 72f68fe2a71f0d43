/*
 * Reads the three known keys of a raw result map into string fields, so the getters never return
 * null: a null map, a missing key or a null value each leaves an empty string.
 */
package cn.com.torreren.bean;

import java.util.Map;

/**
 * Result map of an Alipay payV2 call: keys resultStatus ("9000" = paid), result and memo.
 */
public class AliPayResult {

    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Any other key is ignored, and the key match is exact and case-sensitive.
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = value;
            } else if ("result".equals(entry.getKey())) {
                result = value;
            } else if ("memo".equals(entry.getKey())) {
                memo = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

}
