/*
 * Shows one coupon in full: its title, a cover image loaded asynchronously, the coupon code as
 * text and as a Code 128 barcode, its validity period and a numbered list of description lines.
 * The coupon arrives serialized in the arguments and is read in onCreate, and onCreateView then
 * uses it without a null check. Cover sizes follow the screen width in Share.WIN_WIDTH, and the
 * barcode height comes from two dimension resources. writeCode128 encodes the code into a
 * BitMatrix, BitMatrixToBitmap maps each module to a pixel, and createBitmap copies those pixels
 * into a bitmap.
 */
package cn.com.torreren.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.main.StatisticsAbsMetroFragment;
import cn.com.torreren.model.Coupon;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.Share;

import co.rentenor.base.model.AsyncImageLoader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.apache.commons.lang3.StringUtils;

public class CouponsDetailFragment extends StatisticsAbsMetroFragment {

    /**
     * Argument key under which newInstance stores the coupon and onCreate reads it back.
     */
    public static final String COUPON = "coupon";
    private final String TAG = "CouponsDetailFragment";
    private Coupon coupon;
    private AsyncImageLoader asyncImageLoader;

    /**
     * Read when the fragment is constructed. The cover is the screen width minus 40 px, and its
     * height is 7/12 of that after integer division: width 1040 gives 1040/12 = 86, then 86*7 =
     * 602.
     */
    private int couponWidth = Share.WIN_WIDTH - 40;
    private int couponHeight = couponWidth / 12 * 7;

    /**
     * The barcode area is three fifths of the screen width, with the division done first: 1080/5*3
     * = 648.
     */
    private int barcodeLayoutWidth = Share.WIN_WIDTH / 5 * 3;
    /**
     * Zero until onCreateView derives it from resources.
     */
    private int barcodeLayoutHeight;

    private int couponBarcodeMargin;
    private int textHeight;


    /**
     * The coupon must be Serializable to go into the arguments, which keeps it available after the
     * fragment is recreated.
     */
    public static CouponsDetailFragment newInstance(Coupon coupon, String enterPage) {
        CouponsDetailFragment couponsDetailFragment = new CouponsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(COUPON, coupon);
        args.putString("enter_page", enterPage);
        couponsDetailFragment.setArguments(args);
        return couponsDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            coupon = (Coupon) getArguments().getSerializable(COUPON);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_coupon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Dimension values are cast to int, which drops any fraction. The barcode height is three
        // margins plus the text height plus 60: a margin of 10 and text of 24 give 30+24+60 = 114.
        couponBarcodeMargin = (int) mContext.getResources().getDimension(R.dimen.coupon_barcode_margin);
        textHeight = (int) mContext.getResources().getDimension(R.dimen.coupon_barcode_textsize);
        barcodeLayoutHeight = couponBarcodeMargin * 3 + textHeight + 60;

        asyncImageLoader = Share.getNormalCache(mContext);

        View view = inflater.inflate(R.layout.fragment_coupons_detail, container, false);

        TextView titleView = (TextView) view.findViewById(R.id.tv_coupon_title);
        if (LanguageUtil.currentLanguage == "zh-CN") {
            titleView.setText(coupon.getName());
        } else {
            titleView.setText(coupon.getName_en());
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_coupon_cover);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = couponWidth;
        params.height = couponHeight;

        imageView.setLayoutParams(params);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_coupon_loading);

        // url stays empty unless the cover string splits into at least two parts on ';'. A value
        // with no ';' therefore leads to the placeholder image.
        String url = "";

        // 封面地址格式为 "中文地址;英文地址"
        String urlTemp = coupon.getCoverUrl();
        if (!StringUtils.isEmpty(urlTemp)) {
            String[] test = urlTemp.split(";");
            if (test.length > 1) {
                // A String switch compares with equals. For example, "c.png;e.png" gives c.png for
                // "zh-CN" and e.png for any other language.
                switch (LanguageUtil.currentLanguage) {
                    case "zh-CN":
                        url = test[0];
                        break;
                    default:
                        url = test[1];
                        break;
                }
            }
        }

        if (!StringUtils.isEmpty(url)) {
            // The callback always hides the spinner. It shows the placeholder background only when
            // the loader returns no drawable or a drawable without a bitmap.
            asyncImageLoader.normalLoadDrawable(imageView, url, Share.getImageSavePath(), new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    progressBar.setVisibility(View.GONE);
                    BitmapDrawable drawable = (BitmapDrawable) imageDrawable;
                    if (drawable == null || drawable.getBitmap() == null) {
                        imageView.setBackgroundResource(R.drawable.no_coupon);
                    }
                }
            }, true);
        } else {
            // With no usable URL, the spinner is hidden at once and the placeholder is shown
            // instead.
            progressBar.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.no_coupon);
        }

        TextView tvBarcode = (TextView) view.findViewById(R.id.tv_coupon_barcode);


        ImageView ivBarcode = (ImageView) view.findViewById(R.id.iv_coupon_barcode);
        String barCode = coupon.getCouponCode();

        tvBarcode.setText(barCode);

        try {
            // If zxing throws WriterException for these contents, the stack trace is printed and
            // the barcode view keeps its layout background.
            Bitmap bitmaptest = writeCode128(barCode, barcodeLayoutWidth, barcodeLayoutHeight);
            bitmaptest.getHeight();

            // View.setBackground exists only from API 16, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                ivBarcode.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmaptest));
            } else {
                ivBarcode.setBackground(new BitmapDrawable(mContext.getResources(), bitmaptest));
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Measures the barcode block at an exact width of the screen width minus 10 × WIN_DES,
        // with a height spec of 0 (unspecified). It then sets the bottom margin to minus the
        // measured height.
        int widthSpecTest = View.MeasureSpec.makeMeasureSpec((int) (Share.WIN_WIDTH - 10 * Share.WIN_DES), View.MeasureSpec.EXACTLY);
        LinearLayout llBarcode = (LinearLayout) view.findViewById(R.id.ll_coupon_barcode);
        llBarcode.measure(widthSpecTest, 0);
        LinearLayout.LayoutParams paramsRoot = (LinearLayout.LayoutParams) llBarcode.getLayoutParams();
        paramsRoot.bottomMargin = -llBarcode.getMeasuredHeight();

        // This is the same params object as paramsRoot, so the margin set below replaces the one
        // above. Tracing it, h + (m - h) reduces to m. With barcodeLayoutHeight 114, h = -114 and
        // m = 0, so the final margin is 0. It differs only when barcodeLayoutHeight is 0, in which
        // case the margin becomes minus the view's current height.
        LinearLayout.LayoutParams mViewLayoutParams = (LinearLayout.LayoutParams) llBarcode.getLayoutParams();
        int h = 0-barcodeLayoutHeight;
        int mDisplayLayoutTransition;
        if(h==0)
            mDisplayLayoutTransition = 0-llBarcode.getHeight();
        else
            mDisplayLayoutTransition = 0;
        int height = h + ((mDisplayLayoutTransition - h));
        mViewLayoutParams.bottomMargin = height;
        llBarcode.requestLayout();

        TextView time = (TextView) view.findViewById(R.id.tv_coupon_deadLine);
        // Start and end are shown as the model returns them, joined by " ~ ".
        time.setText(coupon.getStartTime() + " ~ " + coupon.getEndTime());

        LinearLayout parentView = (LinearLayout) view.findViewById(R.id.ll_coupon_info);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        String couponDesc;
        if (LanguageUtil.currentLanguage == "zh-CN") {
            couponDesc = coupon.getDesc();
        } else {
            couponDesc = coupon.getDesc_en();
        }
        // Uses the same row rule as the description dialog: one line gets no index, while several
        // get 1-based "n." prefixes. Every row's text is set to the same fixed colour.
        if (StringUtils.isNotBlank(couponDesc)) {

            String[] descs = couponDesc.split("\n");

            int len = descs.length;

            if (len == 1) {
                View v = layoutInflater.inflate(R.layout.dialog_coupon_desc_item, null, false);
                TextView couponDescTextView = (TextView) v.findViewById(R.id.tv_item_coupon_desc);
                couponDescTextView.setTextColor(Color.parseColor("#fff4a2"));
                couponDescTextView.setText(descs[0]);
                parentView.addView(v);
            } else {
                for (int i = 0; i < len; i++) {
                    View v = layoutInflater.inflate(R.layout.dialog_coupon_desc_item, null, false);
                    TextView indexTextView = (TextView) v.findViewById(R.id.tv_index);
                    indexTextView.setTextColor(Color.parseColor("#fff4a2"));
                    indexTextView.setText((i + 1) + ".");

                    TextView couponDescTextView = (TextView) v.findViewById(R.id.tv_item_coupon_desc);
                    couponDescTextView.setTextColor(Color.parseColor("#fff4a2"));
                    couponDescTextView.setText(descs[i]);

                    parentView.addView(v);
                }
            }
        }

        return view;
    }

    //Code 128
    public static Bitmap writeCode128(String contents, int width, int height) throws WriterException {
        // The width is raised to at least 95 px, so a requested 60 becomes 95 while 648 stays 648.
        // The height is passed through unchanged.
        int imgWidth = 95;// 条码宽度不小于 95
        imgWidth = Math.max(imgWidth, width);
        BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, imgWidth, height, null);
        return BitMatrixToBitmap(bitMatrix);
    }

    //将 BitMatrix 转为可用于 ImageView 显示的 Bitmap
    private static Bitmap BitMatrixToBitmap(BitMatrix matrix) {
        // Pixels are stored row by row at index i + j*w, for column i and row j. Set modules
        // become opaque black, and all others are white with alpha 0, so the view behind shows
        // through.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // 空白处为透明白色
                int color = 0x00FFFFFF;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }
        return createBitmap(w, h, rawData);
    }

    //使用 int[] 像素数组 -> Bitmap.setPixels
    private static Bitmap createBitmap(int w, int h, int[] rawData) {
        // ARGB_8888 keeps the alpha channel, so the transparent pixels survive. A stride of w
        // matches the row-major order of rawData.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

}
