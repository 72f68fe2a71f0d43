/*
 * Supplies banner images through Glide. Every path must be a BannerItem. An empty image URL shows
 * the default drawable directly; otherwise Glide loads the URL, using that same drawable as both
 * the placeholder and the error image.
 */
package cn.com.torreren.util;

import android.content.Context;
import android.widget.ImageView;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BannerItem;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		// Any path that is not a BannerItem throws ClassCastException here.
		BannerItem bannerItem = (BannerItem)path;
		if(StringUtils.isEmpty(bannerItem.getImageUrl())) {
			imageView.setImageResource(R.drawable.banner_default);
		} else {
			Glide.with(context).load(bannerItem.getImageUrl()).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(imageView);
		}
	}

	@Override
	public ImageView createImageView(Context context) {
		return super.createImageView(context);
	}
}
