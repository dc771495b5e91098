// Stand-in for Picasso (the image loader), whose served release lacks getDiskCacheFile: an image is
// fetched over HTTP on a background thread into a disk cache under the context's cache dir (one
// file per url, which getDiskCacheFile names), decoded, resized and set on the main thread.
package com.squareup.picasso;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Picasso {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Picasso");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static Picasso sSingleton;

	private final Context mContext;
	private final File mCacheDir;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	// The latest request of each view, so that a late image never lands on a recycled row.
	private final Map<ImageView, RequestCreator> mTargets = new WeakHashMap<ImageView, RequestCreator>();

	private Picasso(Context context) {
		mContext = context;
		mCacheDir = new File(context.getCacheDir(), "picasso-cache");
	}

	public static synchronized Picasso with(Context context) {
		Context app = context.getApplicationContext();
		if (sSingleton == null || sSingleton.mContext != app) {
			sSingleton = new Picasso(app);
		}
		return sSingleton;
	}

	public RequestCreator load(String path) {
		return new RequestCreator(path, 0);
	}

	public RequestCreator load(int resourceId) {
		return new RequestCreator(null, resourceId);
	}

	/**
	 * The cache file of url. It exists only once the image has been fetched.
	 */
	public File getDiskCacheFile(String url) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(mCacheDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private File fetch(String url) {
		File file = getDiskCacheFile(url);
		if (file.exists()) {
			return file;
		}
		File tmp = null;
		try {
			mCacheDir.mkdirs();
			tmp = File.createTempFile("load", ".tmp", mCacheDir);
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return tmp.renameTo(file) ? file : null;
		} catch (IOException e) {
			if (tmp != null) {
				tmp.delete();
			}
			return null;
		}
	}

	private static Bitmap decode(File file, int width, int height, boolean centerInside) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			// Not an image: drop it, so the next request fetches again.
			file.delete();
			return null;
		}
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		float scaleX = (float) width / bitmap.getWidth();
		float scaleY = (float) height / bitmap.getHeight();
		if (centerInside) {
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
				Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
	}

	public class RequestCreator {
		private final String mPath;
		private final int mResourceId;
		private int mPlaceholderResId;
		private int mTargetWidth;
		private int mTargetHeight;
		private boolean mCenterInside;

		RequestCreator(String path, int resourceId) {
			mPath = path;
			mResourceId = resourceId;
		}

		public RequestCreator placeholder(int placeholderResId) {
			mPlaceholderResId = placeholderResId;
			return this;
		}

		public RequestCreator resizeDimen(int targetWidthResId, int targetHeightResId) {
			Resources resources = mContext.getResources();
			mTargetWidth = resources.getDimensionPixelSize(targetWidthResId);
			mTargetHeight = resources.getDimensionPixelSize(targetHeightResId);
			return this;
		}

		public RequestCreator centerInside() {
			mCenterInside = true;
			return this;
		}

		/**
		 * Nothing pauses or cancels requests by tag here.
		 */
		public RequestCreator tag(Object tag) {
			return this;
		}

		public void into(final ImageView target) {
			if (mResourceId != 0) {
				mTargets.remove(target);
				target.setImageResource(mResourceId);
				return;
			}
			if (mPlaceholderResId != 0) {
				target.setImageResource(mPlaceholderResId);
			} else {
				target.setImageDrawable(null);
			}
			if (mPath == null || mPath.trim().length() == 0) {
				mTargets.remove(target);
				return;
			}
			mTargets.put(target, this);
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					File file = fetch(mPath);
					final Bitmap bitmap = file == null ? null : decode(file, mTargetWidth, mTargetHeight, mCenterInside);
					if (bitmap != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mTargets.get(target) == RequestCreator.this) {
									mTargets.remove(target);
									target.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			});
		}
	}
}
