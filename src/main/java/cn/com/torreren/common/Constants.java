package cn.com.torreren.common;

public class Constants {

    /**
     * The online mall site (category list, scan results, cart).
     */
    public static final String MALL_URL = "https://m.shop.example";

    /**
     * Window brightness (0-255) while a member card barcode is shown, so scanners can read it.
     */
    public static final int screenBrightnessLight = 255;
}
