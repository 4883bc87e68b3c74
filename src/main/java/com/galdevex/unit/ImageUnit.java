/*
 * Starts the camera, gallery and crop screens, and changes Bitmaps: rounded corners, centring on a
 * fixed-size canvas, view snapshots with a blurred shadow, rotation, overlays, and decoding under
 * a pixel budget. The three intent helpers use request codes 1 (camera), 2 (gallery) and 3 (both
 * crop overloads), so the caller's onActivityResult must branch on those codes. The file and byte
 * decoders first decode bounds only, which fills Options.outWidth/outHeight. They then pass those
 * sizes to computeSampleSize to choose inSampleSize before the real decode. Several methods return
 * the input bitmap or null on failure instead of throwing.
 */
package com.galdevex.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.galdevex.ui.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 图片处理
 */
public class ImageUnit {

	public static void takePicture(Activity activity, Uri origUri) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 指定照片临时存路径
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, origUri);

		// Request code 1 marks the camera result; because EXTRA_OUTPUT is set, the full photo is
		// written to origUri rather than returned in the result data.
		activity.startActivityForResult(intent, 1);
	}

	public static void selectImg(Activity activity) {
		// CATEGORY_OPENABLE limits the choice to content that can be opened as a stream; the
		// result comes back under request code 2.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// 启动相册
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * @descritp 裁剪大小变为1：1
	 * @param oldUri
	 * @param newUri
	 * @param activity
	 */
	public static void PictureCrop(Uri oldUri, Uri newUri, Activity activity) {
		// Fixed 1:1 aspect and 120x120 output; the result uses request code 3, the same as the
		// other overload, so the caller cannot tell the two apart by code.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(oldUri, "image/*");

		// 输出的图片路径
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, newUri);

		// 使图片处于可裁剪状态
		intent.putExtra("crop", "true");

		// X方向上的比例 需要是整数
		intent.putExtra("aspectX", 1);

		// Y方向上的比例
		intent.putExtra("aspectY", 1);

		// 裁剪区的X方向宽 需要是整数
		intent.putExtra("outputX", 120);

		// 裁剪区的Y方向宽
		intent.putExtra("outputY", 120);

		// 不启用人脸识别
		intent.putExtra("noFaceDetection", true);

		activity.startActivityForResult(intent, 3);

	}

	public static void PictureCrop(Uri oldUri, Uri newUri, Activity activity,
			int AspectX, int AspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(oldUri, "image/*");

		// 输出的图片路径
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, newUri);

		// 使图片处于可裁剪状态
		intent.putExtra("crop", "true");

		// X方向上的比例 需要是整数
		if (AspectX != 0 || AspectY != 0) {
			// The aspect extras are sent only when at least one ratio is non-zero, so passing 0,0
			// leaves the aspect unset in this intent; if just one is zero, both values are still
			// sent.
			intent.putExtra("aspectX", AspectX);

			// Y方向上的比例
			intent.putExtra("aspectY", AspectY);
		}

		// 裁剪区的X方向宽 需要是整数
		intent.putExtra("outputX", outputX);

		// 裁剪区的Y方向宽
		intent.putExtra("outputY", outputY);

		// 不启用人脸识别
		intent.putExtra("noFaceDetection", true);

		activity.startActivityForResult(intent, 3);
	}

	/**
	 * @descritp 图片圆角
	 * @param mBitmap
	 * @return
	 */
	public static Bitmap createBitmap(Bitmap mBitmap) {
		// Rounds the corners with a fixed 12px radius. If anything throws, the input is returned
		// unchanged; a null input gives null through the same path.
		Bitmap sbmp = null;
		try {
			final int wm = mBitmap.getWidth();
			final int hm = mBitmap.getHeight();

			sbmp = Bitmap.createBitmap(wm, hm, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(sbmp);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = 12;

			paint.setAntiAlias(true);
			// Clears the new canvas to alpha 0 so that the area outside the rounded rect stays
			// transparent.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps source pixels only where the rounded rect already put coverage, which
			// cuts the corners off the source.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(mBitmap, 0, 0, paint);

		} catch (Exception e) {
			sbmp = mBitmap;
		}

		return sbmp;
	}

	/**
	 * @descritp 剪切图片
	 * @param mBitmap
	 * @return
	 */
	public static Bitmap cropBitmap(Bitmap mBitmap, int mW, int mH) {
		// ThumbnailUtils scales the source to cover mW x mH and centre-crops it, so the result is
		// always exactly that size.
		return ThumbnailUtils.extractThumbnail(mBitmap, mW, mH);
	}

	/**
	 * Places the source unscaled and centred on a white mW x mH canvas, with offset (target -
	 * source) / 2 on each axis; a negative offset trims equal amounts from both edges. Example:
	 * 200x100 into 100x100 takes the src_w > mW branch, new_x = -50, and the middle 100 columns
	 * show. Example: 50x50 into 100x100 takes the last branch and draws at (25,25), leaving a
	 * white border. A null input is returned as null.
	 */
	public static Bitmap cropBitmapOnly(Bitmap mBitmap, int mW, int mH) {
		Bitmap bitmap = mBitmap;

		if (mBitmap != null) {
			int src_w = mBitmap.getWidth();
			int src_h = mBitmap.getHeight();

			int src_x = 0;
			int src_y = 0;
			int new_x = 0;
			int new_y = 0;

			int _w = mW - src_w;
			int _h = mH - src_h;

			if (src_w > mW && src_h > mH) {
				new_x = _w / 2;
				new_y = _h / 2;

				src_x = 0;
				src_y = 0;

				src_w = src_w;
				src_h = src_w;
			} else if (src_w > mW) {
				new_x = _w / 2;
				new_y = _h / 2;

				src_x = 0;
				src_y = new_y;

				src_w = mW;
				src_h = src_h + src_y;
			} else if (src_h > mH) {
				new_x = _w / 2;
				new_y = _h / 2;

				src_x = new_x;
				src_y = 0;

				src_w = src_w + src_x;
				src_h = mH;
			} else {
				new_x = _w / 2;
				new_y = _h / 2;

				src_x = new_x;
				src_y = new_y;

				src_w = src_w + src_x;
				src_h = src_h + src_y;
			}

			bitmap = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);

			final Paint paint = new Paint();
			// Rect takes left, top, right, bottom, so src_w and src_h act here as the right and
			// bottom edges, not as sizes.
			final Rect rect = new Rect(src_x, src_y, src_w, src_h);
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// The white fill shows wherever the drawn source does not reach, i.e. the padding
			// around a smaller image.
			canvas.drawRGB(255, 255, 255);

			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectF, 0, 0, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(mBitmap, new_x, new_y, paint);
		}

		return bitmap;

	}

	/**
	 * @descritp 剪切图片 改成上下位置
	 * @param mBitmap
	 * @return
	 */
	@Deprecated
	public static Bitmap cropBitmap_del(Bitmap mBitmap, int mW, int mH) {
		Bitmap mbitmap = mBitmap;
		if (mBitmap != null) {
			int W = mBitmap.getWidth();
			int H = mBitmap.getHeight();
			int newW = 0;
			int newH = 0;

			// Computes a fit-inside size (newW, newH) that keeps the aspect ratio; only the
			// smaller-image branch below reads it.
			if (W > mW && H > mH) {

				if ((double) W / H > (double) mW / mH) {
					newW = mW;
					newH = newW * H / W;
				} else {
					newH = mH;
					newW = newH * W / H;
				}
			} else if (W > mW) {
				newW = mW;
				newH = newW * H / W;
			} else if (H > mH) {
				newH = mH;
				newW = newH * W / H;
			} else {
				newW = W;
				newH = H;
			}

			int cropW, cropH;// 截图的宽度和高度
			int cropX, cropY;// 截图的起始x,y坐标
			// Picks the centred crop window that matches the target aspect. Example: 400x200 into
			// 100x100 gives 2 > 1, so cropH = 200, cropW = 200, cropX = 100, and the window is
			// (100,0)-(300,200).
			if ((double) W / H > (double) mW / mH) {
				cropH = H;
				cropW = H * mW / mH;
				cropY = 0;
				cropX = (W - cropW) / 2;
			} else {
				cropW = W;
				cropH = W * mH / mW;
				cropX = 0;
				cropY = (H - cropH) / 2;
			}

			mbitmap = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mbitmap);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xff424242);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			canvas.drawARGB(0, 0, 0, 0);

			if (W >= mW && H >= mH) {

				// When the source is at least the target size on both sides, the crop window is
				// scaled to fill the whole output.
				final Rect mSrcRect = new Rect(cropX, cropY, cropX + cropW, cropY + cropH);
				final Rect mDstRect = new Rect(0, 0, mW, mH);
				canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, paint);
			} else if (W < mW && H < mW) {
				// 新矩形

				int _newW = mW - newW;
				int _newH = mH - newH;

				int mX = _newW / 2;// 截图的起始x,y坐标
				int mY = _newH / 2;

				int toX = newW;// 图坐标
				int toY = newH;

				final Rect mSrcRect = new Rect(mX, mY, toX, toY);
				final Rect mDstRect = new Rect(0, 0, W, H);
				canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, paint);
			} else {
				int new2X = 0;
				int new2Y = 0;

				int __newW = mW - W;
				int __newH = mH - H;

				int mmX = 0;
				int mmY = 0;

				if (__newW < 0) {
					mmX = 0;
					new2X = (W - mW) / 2;
					W = mW;

				} else {
					mmX = __newW / 2;// 截图的起始x,y坐标
					new2X = 0;
				}

				if (__newH < 0) {
					mmY = 0;
					new2Y = (H - mH) / 2;
					H = mH;

				} else {
					mmY = __newH / 2;
					new2Y = 0;
				}

				final Rect mSrcRect = new Rect(mmX, mmY, W, H);
				final Rect mDstRect = new Rect(new2X, new2Y, W, H);
				canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, paint);

			}

		}

		return mbitmap;

	}

	/**
	 * 获得图片在限定宽高内等比缩放后的宽高
	 * 
	 * @param mBitmap
	 * @param mW
	 * @param mH
	 */
	public static int[] getBitmapSize(Bitmap mBitmap, int mW, int mH) {
		// Scales the bitmap's size to fit inside mW x mH, using the side whose ratio is tighter;
		// smaller images are scaled up as well. Example: 400x200 into 100x100 gives 2 > 1, so 100
		// x (100*200/400) = 100x50. Integer division truncates. A null bitmap gives null.
		if (mBitmap != null) {
			int W = mBitmap.getWidth();
			int H = mBitmap.getHeight();

			int newW = W;
			int newH = H;

			if ((double) W / H > (double) mW / mH) {
				newW = mW;
				newH = newW * H / W;
			} else {
				newH = mH;
				newW = newH * W / H;
			}

			return new int[] { newW, newH };
		}

		return null;

	}

	/**
	 * @d获取View视图截图
	 * @param view
	 */
	public static Bitmap getBitmapFromView(View view, Activity activity) {
		// Drops any cached drawing first so a stale cache from an earlier layout is not returned.
		// It then measures with UNSPECIFIED so the view takes its own preferred size, and lays it
		// out at that size before reading the cache.
		view.destroyDrawingCache();
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		view.measure(w, h);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		// Without an Activity no shadow colour resource can be read, so the plain snapshot is
		// returned.
		if (activity != null) {
			try {
				bitmap = getShadowBitmap(bitmap, activity);
			} catch (Exception e) {
				// 添加阴影失败时返回原截图
			}
		}
		return bitmap;
	}

	/**
	 * extractAlpha with the blur paint builds a blurred alpha mask and writes the mask's offset
	 * from the source into offsetXY. The mask is copied into a mutable ARGB_8888 bitmap, because a
	 * Canvas needs a mutable target. The original is then drawn over it at x 0 and the reported
	 * vertical offset.
	 */
	public static Bitmap getShadowBitmap(Bitmap bitmap, Activity activity) {
		BlurMaskFilter mBlurMaskFilter;
		Paint shadowPaint;

		mBlurMaskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL); // 负责处理阴影效果
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setAlpha(50); // 阴影的透明度 0-255
		shadowPaint.setColor(activity.getResources().getColor(R.color.shadow));// 阴影的颜色
		shadowPaint.setMaskFilter(mBlurMaskFilter);

		int[] offsetXY = new int[2];
		Bitmap mTmpBitmap = bitmap;
		// 创建阴影
		Bitmap mShadowBitmap = mTmpBitmap.extractAlpha(shadowPaint, offsetXY);
		mTmpBitmap = mShadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas temp = new Canvas(mTmpBitmap);
		// 指定阴影的顶部位置绘制原图
		temp.drawBitmap(bitmap, 0.0f, offsetXY[1], null);
		return mTmpBitmap;

	}

	/**
	 * Rotates by anim degrees about the origin; createBitmap with the matrix sizes the result to
	 * the rotated bounds, and filter=true smooths it. When anim is non-zero, the result is also
	 * set on iv. With 0, the same instance is returned and iv is left unchanged.
	 */
	public static Bitmap startRotate(float anim, Bitmap mBitmap, ImageView iv) {

		// 设置旋转
		Bitmap returnBm = mBitmap;
		if (anim != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(anim);

			returnBm = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			iv.setImageBitmap(returnBm);
		}
		
		return returnBm;
		
	}

	/**
	 * @descritp 添加图层
	 * @param src
	 *            底图
	 * @param watermark
	 *            图层
	 * @param paddingLeft
	 *            左偏移
	 * @param paddingTop
	 *            上偏移
	 * @return
	 */
	public static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,
			int paddingLeft, int paddingTop) {
		// The output always has src's size; the watermark is drawn on top at the given offsets,
		// and any part past the edges is clipped. A null src returns null.
		Bitmap newb = null;
		if (src == null) {
			return newb;
		} else {
			int w = src.getWidth();
			int h = src.getHeight();
			newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
			Canvas cv = new Canvas(newb);
			cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
			cv.drawBitmap(watermark, paddingLeft, paddingTop, null);// 按偏移画入水印
			cv.save(Canvas.ALL_SAVE_FLAG);// 保存
			cv.restore();// 存储
		}
		return newb;
	}

	/**
	 * @descritp 缩放图片
	 * @param path
	 *            图片路径
	 * @param maxSide
	 *            最大边
	 * @param minSide
	 *            最小边
	 * @return
	 */
	public static Bitmap createZoomBitmap(String path, int maxSide, int minSide) {
		// Decodes bounds only, then sets inSampleSize from a pixel budget of maxSide*minSide with
		// no side limit, decodes, and re-encodes as JPEG. Example: 4000x3000 with 1280 and 720
		// gives a budget of 921600. lowerBound = ceil(sqrt(12000000/921600)) = 4, so the sample
		// size is 4 and the decode is about 1000x750. Any failure returns null.
		Bitmap bmp = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			double ratio = 0;

			if (srcWidth < maxSide || srcHeight < minSide) {
				ratio = 0;
			} else {
				if (srcWidth > srcHeight) {
					ratio = (double) srcWidth / maxSide;
				} else {
					ratio = (double) srcHeight / minSide;
				}
			}
			opts.inSampleSize = computeSampleSize(opts, -1, maxSide * minSide);
			opts.inJustDecodeBounds = false;
			try {
				bmp = BitmapFactory.decodeFile(path, opts);
			} catch (Exception e) {
				bmp = null;
			}
			if (bmp != null) {
				bmp = compressImage(bmp);
			}
		} catch (Exception e) {
			bmp = null;
		}
		return bmp;
	}

	/**
	 * @descritp 按质量压缩图片
	 * @param image
	 * @return
	 */
	public static Bitmap compressImage(Bitmap image) {
		// A JPEG round trip at quality 90 returns a new decoded bitmap; JPEG has no alpha channel,
		// so transparency is lost. On an exception the input is returned.
		Bitmap bit = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 90, baos);// 质量压缩方法，这里90表示90%，把压缩后的数据 存放到baos中
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			bit = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		} catch (Exception e) {
			bit = image;
		}
		return bit;
	}

	/**
	 * Reads from the app's private file storage via openFileInput, so StrFileName is a bare name,
	 * not a path. A missing file or an OutOfMemoryError returns null.
	 */
	public static Bitmap getBitmap(Context context, String StrFileName) {
		Bitmap bm = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(StrFileName);
			bm = BitmapFactory.decodeStream(fis);

		} catch (FileNotFoundException e) {
			bm = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			bm = null;
			e.printStackTrace();
		} finally {
			try {
				// If the file never opened, fis is null; the empty catch absorbs the resulting
				// exception.
				fis.close();
			} catch (Exception e) {
			}
		}

		return bm;
	}

	/**
	 * Returns the truncated ratio plus one. Example: 3000x2000 with maxSide 1000 has width >
	 * height, so ratio 3.0 and the result is 4. A zero side, or a source smaller than either
	 * bound, gives 1.
	 */
	public static int computeSampleSize_old(BitmapFactory.Options opt, int maxSide,
			int minSide) {
		int srcWidth = opt.outWidth;
		int srcHeight = opt.outHeight;

		int n = 0;
		double ratio = 0;
		if (maxSide == 0 || minSide == 0) {
			ratio = 0;
		} else {
			if (srcWidth < maxSide || srcHeight < minSide) {
				ratio = 0;
			} else {
				if (srcWidth > srcHeight) {
					ratio = (double) srcWidth / maxSide;
				} else {
					ratio = (double) srcHeight / minSide;
				}
			}
		}

		n = (int) (ratio + 1);
		return n;
	}

	/*
	 * 计算压缩比例
	 */
	public static int computeSampleSize(BitmapFactory.Options opt, int minSideLength, int maxNumOfPixels) {
		// Rounds the initial estimate up to a power of two while it is 8 or less, and above that
		// up to a multiple of 8. Example: 5 → 8, 9 → 16, 17 → 24.
		int initialSize = computeInitialSampleSize(opt, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that keeps width*height within maxNumOfPixels; upperBound
	 * is the largest factor that keeps both sides at least minSideLength. A value of -1 disables
	 * each bound. When the bounds conflict (upper < lower), the pixel budget wins.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options opt, int minSideLength,
			int maxNumOfPixels) {
		int lowerBound = 1;
		int upperBound = 0;

		double w = opt.outWidth;
		double h = opt.outHeight;

		lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w
				/ minSideLength), Math.floor(h / minSideLength));

		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				return 1;
			} else if (minSideLength == -1) {
				return lowerBound;
			}
			return upperBound;
		}

		return lowerBound;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap byteToBitmap(byte[] image, int maxSide, int minSide) {
		Bitmap image_bitmap = null;
		// 通过图片工厂的方法，解析图片数据获取该图片的bitmap信息
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true; // 只读取图的边界（长宽等信息）不读内容

		BitmapFactory.decodeByteArray(image, 0, image.length, options);

		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		// The default budget is 1,000,000 pixels; a non-positive product of the two sides falls
		// back to it.
		int MaxSize = 1000000;
		int wh = maxSide * minSide;
		if (wh > 0) {
			MaxSize = wh;
		}

		// Clamping the budget to the image's own pixel count keeps small images at sample size 1.
		// Example: 800x600 gives 480000, so lowerBound = ceil(sqrt(1)) = 1.
		int MaxNum = srcWidth * srcHeight;
		if (MaxNum > MaxSize) {
			MaxNum = MaxSize;
		}
		options.inSampleSize = computeSampleSize(options, -1, MaxNum);// 量化值
		options.inJustDecodeBounds = false;
		options.inDither = false; // 不进行图片抖动处理
		options.inPurgeable = true; // 设置让解码器以能够以最后一次状态来保存
		options.inInputShareable = true; // 设置解码器存储信息
		InputStream input = new ByteArrayInputStream(image);
		image_bitmap = BitmapFactory.decodeStream(input, null, options);
		SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(image_bitmap);
		image_bitmap = softRef.get();
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image_bitmap;
	}
}
