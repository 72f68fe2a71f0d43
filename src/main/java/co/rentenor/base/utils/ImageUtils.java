/*
 * Bitmap helpers for Android: drawing text onto or into bitmaps, building solid-colour and dyed
 * bitmaps, and decoding images at reduced size. They also build a square-crop intent, resize and
 * save image files, build a ColorStateList, render Picture objects, and encode bitmaps as JPEG
 * bytes or Base64. The two sampled decoders share calculateInSampleSize between a bounds-only pass
 * and a full decode. clipImageFromSDcard rewrites its file through saveBitmap.
 */
package co.rentenor.base.utils;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片工具类
 * 
 */
public class ImageUtils {

	/**
	 * 图像叠加文字
	 * 
	 * @param immutableBmp
	 *            在此画bitmap
	 * @param txt
	 *            文字
	 * @param x
	 * @param y
	 * @param textPaint
	 *            文字画笔
	 * @return
	 */
	public static BitmapDrawable textOverBitmapToDrawable(Bitmap immutableBmp,
			String txt, float x, float y, Paint textPaint) {

		// The drawable wraps the edited copy from textOverBitmap; the passed bitmap is left as it
		// was.
		return new BitmapDrawable(textOverBitmap(immutableBmp,
				txt, x, y, textPaint));
	}

	/**
	 * 图像叠加文字
	 * 
	 * @param immutableBmp
	 *            在此画bitmap
	 * @param txt
	 *            文字
	 * @param x
	 * @param y
	 * @param textPaint
	 *            文字画笔
	 * @return
	 */
	public static Bitmap textOverBitmap(Bitmap immutableBmp, String txt,
			float x, float y, Paint textPaint) {
		// Canvas 只能在可变的bitmap上绘制，先复制一份可变的
		Bitmap mutable = immutableBmp.copy(Bitmap.Config.ARGB_8888, true);
		if (mutable == null)
			Log.e("", "bitmap错误");
		Canvas canvas = new Canvas(mutable);
		// drawText places the baseline at the given y, so adding the text size treats y as the top
		// of the text. For example, y 10 with a 20 px size puts the baseline at 30.
		canvas.drawText(txt, x, y + textPaint.getTextSize(), textPaint);

		return mutable;
	}

	/**
	 * 方法名：color2Bitmap 功能：将颜色转化为Bitmap
	 * 
	 * @param color
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return Bitmap
	 */
	public static Bitmap color2Bitmap(int color, int width, int height) {
		// One int per pixel: 100 by 50 gives 5000 entries, all set to the same colour. A bitmap
		// built from an int array is immutable.
		int[] c = new int[width * height];
		 int len = c.length;
		for (int i = 0; i < len; i++) {
			c[i] = color;
		}
		return Bitmap.createBitmap(c, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 依照图片的适应情况辨认缩放样本
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 图片原始高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// options must already hold outWidth and outHeight from a bounds-only decode, as the two
		// decoders below supply.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 一半的图片尺寸
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// inSampleSize 逐次翻倍，直到缩小后的宽或高不再大于所需尺寸
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				// Halves are compared, so both sides stay at or above the request. For a 4000 by
				// 3000 image asked for 800 by 600, the halves are 2000 and 1500. At size 1 both
				// exceed the request, so size becomes 2. At size 2 they are 1000 and 750, still
				// larger, so size becomes 4. At size 4 they are 500 and 375, and the loop stops.
				// The image decodes to 1000 by 750.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * 按照指定的图像大小返回解析的图片
	 * 
	 * @param res
	 * @param resId
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {
		// 首先解析图像大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass returns no bitmap and only fills outWidth and outHeight, so the sample
		// size is chosen before any pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// 计算实际大小
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Must be reset, or the second decode would again return only bounds and null.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 从文件读取图片，并压缩成指定的大小
	 * 
	 * @param pathName
	 *            文件路径
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromFile(String pathName,
			int reqWidth, int reqHeight) {
		if (StringUtils.isBlank(pathName))
			return null;
		// 首先解析图像大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// 计算实际大小
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * 生成裁剪图像的移送intent
	 * 
	 * @param uri
	 *            图片资源url
	 * @param photoPath
	 *            图片保存目录
	 * @param width
	 *            图像宽度(正方形)
	 * @param height
	 *            图像高度(正方形)
	 * @return
	 */
	public static Intent createClipImageIntent(Uri uri, String photoPath,
			int width, int height) {
		// The extras are read by whichever activity handles this crop action. aspectX and aspectY
		// fix a 1:1 frame whatever width and height are passed.
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// return-data asks for the bitmap in the result intent, and EXTRA_OUTPUT names photoPath
		// as a file URI to write to.
		intent.putExtra("return-data", true);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath)));

		return intent;
	}

	/**
	 * 剪裁图像
	 * 
	 * @param specSizeHeight
	 *            剪裁后高
	 * @param specSizeWidth
	 *            剪裁后宽
	 * @param realPath
	 *            保存路径
	 * @return Bitmap
	 */
	public static Bitmap clipImageFromSDcard(int specSizeHeight,
			int specSizeWidth, String realPath) {

		// Parameters come height first, then width. A null path or an undecodable file gives null.
		if (realPath == null) {
			return null;
		}

		Bitmap bitmap = BitmapFactory.decodeFile(realPath);
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// 相同时直接返回 不再进行剪裁
			if (width == specSizeWidth && height == specSizeHeight) {
				return bitmap;
			}

			// 删除旧文件
			File file = new File(realPath);
			// The source file is removed before scaling. saveBitmap later writes the resized image
			// under the same path, choosing PNG or JPEG by its ending.
			if (file.exists()) {
				file.delete();
			}
			// 计算缩放比例
			float scaleW = (float) specSizeWidth / width;
			float scaleH = (float) specSizeHeight / height;

			try {
				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH); // 长和宽放大缩小的比例
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, false);
			} catch (Exception e) {
				// If scaling throws, the decoded full-size bitmap is what gets saved and returned.
				e.printStackTrace();
			}
			// 保存新文件
			saveBitmap(realPath, bitmap);
		}
		return bitmap;
	}

	/**
	 * 方法名：saveBitmap 功能：将Bitmap保存到指定路径
	 * 
	 * @param path
	 *            保存路径
	 * @param bitmap
	 *            位图
	 * @return boolean
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		boolean success = false;
		// 删除旧文件
		File file = new File(path);
		// The old file is deleted even when bitmap is null; in that case nothing is written and
		// false is returned.
		if (file.exists()) {
			file.delete();
		}
		// 保存新文件
		if (bitmap != null) {
			File file1 = new File(path);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file1);
				// The suffix test is case-sensitive, so a path ending in .PNG is written as JPEG.
				// PNG ignores the quality value of 100.
				if (path.endsWith("png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				}
				fOut.flush();
				fOut.close();

				// success records only that no exception was thrown; the second close in finally
				// is harmless for a FileOutputStream.
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}

	public static ColorStateList createColorStateList(int normal, int pressed,
			int focused, int unable) {
		// ColorStateList takes the first state set that a view's state contains, so order decides
		// the colour. Pressed and enabled gives pressed. Enabled and focused gives focused.
		// Enabled alone gives normal. Focused while disabled gives focused. A disabled view in a
		// focused window gives unable. The empty last set matches everything else and gives
		// normal.
		int[] colors = new int[] { pressed, focused, normal, focused, unable,
				normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		return new ColorStateList(states, colors);
	}

	/**
	 * 
	 * 将资源图片按原透明度染成指定颜色
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap dyeBitmap(Resources resources, int drawable,
			int dyeColor) {
		Bitmap telBitmap = BitmapFactory.decodeResource(resources, drawable);
		int bmpWidth = telBitmap.getWidth();
		int bmpHeight = telBitmap.getHeight();
		IntBuffer buffer = IntBuffer.allocate(bmpWidth * bmpHeight);
		telBitmap.copyPixelsToBuffer(buffer);
		int[] color = buffer.array();
		// The source is recycled right after copying, since only the pixel array is used from here
		// on.
		telBitmap.recycle();
		int red = Color.red(dyeColor);
		int green = Color.green(dyeColor);
		int blue = Color.blue(dyeColor);
		 int len = color.length;
		for (int i = 0; i < len; i++) {
			int pixel = color[i];
			int alpha = Color.alpha(pixel);
			// Each pixel keeps its alpha and takes the dye's red, green and blue. The dye colour's
			// own alpha is ignored, so 0x80FF0000 dyes the same as opaque red.
			color[i] = Color.argb(alpha, red, green, blue);
		}
		return Bitmap.createBitmap(color, bmpWidth, bmpHeight,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * 将text转bitmap
	 * 
	 * @param text
	 *            字符串
	 * @param size
	 *            字体大小
	 * @return Bitmap
	 */
	public static Bitmap text2Bitmap(String text, float size) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(size);
		float width = textPaint.measureText(text);
		// Adding 1 before the cast keeps the measured width from being cut short (57.6 becomes
		// 58), so the single line is not wrapped. Explicit line breaks still add lines, and the
		// bitmap takes the layout's height.
		StaticLayout layout = new StaticLayout(text, textPaint, (int) (width + 1),
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(),
				layout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		layout.draw(canvas);
		return bitmap;
	}

	/**
	 * Convert Picture to Bitmap
	 * @param pict: the target Picture object
	 * @return: the converted Bitmap,  return null if passed picture is not valid
	 */
	public static Bitmap convertPictureToBitmap(Picture pict) {
		// The one-argument form goes through convertPictureToBitmap_, which records into an
		// intermediate Picture, not through the two-scale overload of the same name.
		return convertPictureToBitmap_(pict, 1.0f, 1.0f);
	}

	public static Bitmap convertPictureToBitmap(Picture pict, float scalex, float scaley) {
		if (pict == null) {
			Log.w("", "图片不存在");
			return null;
		}
		// Sizes are truncated, so a 301 by 200 picture at 0.5 gives 150 by 100. The scales must
		// leave both sides at least 1, since Bitmap.createBitmap rejects a zero size. ARGB_4444
		// stores 4 bits per channel.
		int outWidth = (int)(pict.getWidth() * scalex);
		int outHeight = (int)(pict.getHeight() * scaley);
		Log.d("", String.format("Scale picture to %d,%d (%f, %f)", outWidth, outHeight, scalex, scaley));
		
        Bitmap bmp = Bitmap.createBitmap(outWidth,outHeight,Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        canvas.drawPicture(pict, new RectF(0,0,outWidth,outHeight));
        Log.d("", String.format("%d-%d", bmp.getWidth(), bmp.getHeight()));
        return bmp;
	}
	
	public static Bitmap convertPictureToBitmap_(Picture pict, float scalex, float scaley) {
		if (pict == null) {
			Log.w("", "图片不存在");
			return null;
		}
		
		int outWidth = (int)(pict.getWidth() * scalex);
		int outHeight = (int)(pict.getHeight() * scaley);
		Log.d("", String.format("Scale picture to %d,%d (%f, %f)", outWidth, outHeight, scalex, scaley));
		
		//先根据缩小后的大小渲染Picture对象
		Picture fixedPict = new Picture();
		// The source is first replayed at the scaled size into a new Picture, which is then drawn
		// into the bitmap.
		Canvas canvas = fixedPict.beginRecording(outWidth, outHeight);
		canvas.drawPicture(pict, new RectF(0,0,outWidth,outHeight));
		fixedPict.endRecording();
		
        Bitmap bmp = Bitmap.createBitmap(outWidth,outHeight,Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bmp);
        canvas.drawPicture(fixedPict, new RectF(0,0,outWidth,outHeight));
		return bmp;
	}
	
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// Encodes as JPEG at quality 100. Base64.DEFAULT inserts line breaks, so the text
				// has a newline every 76 characters and at the end. A null bitmap gives null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = new String(Base64.encode(bitmapBytes, Base64.DEFAULT));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the same JPEG bytes as bitmapToBase64 produces before encoding; null in gives null.
	 */
	public static byte[] bitmapToByte(Bitmap b){
		ByteArrayOutputStream baos = null;
		byte[] byteArray = null;
		try {
			if (b != null) {
				baos = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byteArray = baos.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;
	}
}
