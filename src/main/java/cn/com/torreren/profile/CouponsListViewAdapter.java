/*
 * List adapter that shows each coupon's cover in a row, sizing every cover to the screen width and
 * loading it asynchronously with the loader passed in. The constructor works out cover and barcode
 * sizes once, from Share.WIN_WIDTH and two dimension resources, and the getters expose them to
 * callers. getView reuses recycled rows through a Holder kept in the view tag. It picks the cover
 * URL for the current language and falls back to a placeholder when none applies.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.model.Coupon;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.Share;

import co.rentenor.base.model.AsyncImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CouponsListViewAdapter extends BaseAdapter {

    /**
     * Held by reference, and a null list counts as empty in getCount.
     */
    private List<Coupon> couponList;
    private Context mContext;
    private AsyncImageLoader asyncImageLoader;

    private int couponWidth;
    private int couponHeight;

    private int barcodeLayoutWidth;
    private int barcodeLayoutHeight;
    private int couponBarcodeMargin;
    private int textHeight;

    public CouponsListViewAdapter(Context context, List<Coupon> list, AsyncImageLoader loader) {
        this.couponList = list;
        this.mContext = context;
        this.asyncImageLoader = loader;
        //coupon图片长宽为7:12
        couponWidth = Share.WIN_WIDTH - 40;
        // The division happens first, so a width of 1040 px gives 1040/12*7 = 602.
        couponHeight = couponWidth / 12 * 7;
        barcodeLayoutWidth = Share.WIN_WIDTH / 5 * 3;

        couponBarcodeMargin = (int) mContext.getResources().getDimension(R.dimen.coupon_barcode_margin);
        textHeight = (int) mContext.getResources().getDimension(R.dimen.coupon_barcode_textsize);
        // For example, a margin of 10 and text of 24 give 10*3+24+60 = 114 px.
        barcodeLayoutHeight = couponBarcodeMargin * 3 + textHeight + 60;

    }

    public int getCouponHeight() {
        return couponHeight;
    }

    public int getBarcodeLayoutHeight() {
        return barcodeLayoutHeight;
    }

    public int getMargHeight(){
        return couponBarcodeMargin;
    }

    public int getTextHeight(){
        return textHeight;
    }

    @Override
    public int getCount() {
        return couponList == null ? 0 : couponList.size();
    }

    @Override
    public Coupon getItem(int position) {
        // Returns null for a null list. Otherwise List.get applies, including its exception for an
        // out-of-range position.
        return couponList == null ? null : couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Child view lookups run only for newly inflated rows. Recycled rows get their views back
        // from the tag set here.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_item, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_coupon_cover);
            holder.ivBarcode = (ImageView) convertView.findViewById(R.id.iv_coupon_barcode);
            holder.tvBarcode = (TextView) convertView.findViewById(R.id.tv_coupon_barcode);
            holder.llBarcode = (LinearLayout) convertView.findViewById(R.id.ll_coupon_barcode);
            holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pb_coupon_loading);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Sizes are applied on every call because a recycled row may arrive carrying an earlier
        // state.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivCover.getLayoutParams();
        params.width = couponWidth;
        params.height = couponHeight;
        holder.ivCover.setLayoutParams(params);

        String url = String.valueOf(couponList.get(position).getId());

        // Declared final so that the anonymous load callback can use them.
        final ProgressBar progressBar = holder.pbLoading;
        final ImageView imageView = holder.ivCover;

        url = "";

        // 封面地址格式为 "中文地址;英文地址"
        String urlTemp = couponList.get(position).getCoverUrl();
        // Follows the same "Chinese;English" rule as the detail screen: fewer than two parts
        // leaves url empty.
        if (!StringUtils.isEmpty(urlTemp)) {
            String[] test = urlTemp.split(";");
            if (test.length > 1) {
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
            asyncImageLoader.normalLoadDrawable(holder.ivCover, url, Share.getImageSavePath(), new AsyncImageLoader.ImageCallback() {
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
            // Clears any image left over from the row's previous coupon before the placeholder is
            // shown.
            holder.ivCover.setImageDrawable(null);
            progressBar.setVisibility(View.GONE);
            holder.ivCover.setBackgroundResource(R.drawable.no_coupon);
        }
        return convertView;
    }

    /**
     * Holds the child views found once for each inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    class Holder {
        ImageView ivCover;
        ImageView ivBarcode;
        TextView tvBarcode;
        LinearLayout llBarcode;
        ProgressBar pbLoading;
    }
}
