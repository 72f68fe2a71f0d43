package cn.com.torreren.service;

import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.util.LanguageUtil;

import com.google.zxing.BarcodeFormat;

/**
 * The traceability ("star farm") page for a scanned code.
 */
public class StarFarmService {

    /**
     * A QR code that already holds a web address opens that address. Any other code is a trace
     * number and opens the trace page for it, in the app's language.
     */
    public static String getUrl(BarcodeFormat format, String code) {
        String trackNumber = code == null ? "" : code.trim();
        if (format == BarcodeFormat.QR_CODE
                && (trackNumber.startsWith("http://") || trackNumber.startsWith("https://"))) {
            return trackNumber;
        }
        if (LanguageUtil.isChinesePRC(LanguageUtil.currentLanguage)) {
            return HttpHelper.StarFarm.getUrlCN(trackNumber);
        }
        return HttpHelper.StarFarm.getUrlEN(trackNumber);
    }
}
