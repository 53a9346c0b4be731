/*
 * Builds the list rows for payment options. Each row inflates a layout found by resource name,
 * sizes its views from the adapter's height and width, and shows a logo. Logos are cached as files
 * under a per-game directory. getView calls downloadLogo, which either decodes the cached file or
 * starts an ImgDownloaderTask that fetches, scales and saves the image off the UI thread. Every
 * row shares one ViewHolder field, so each getView overwrites those references before the layout
 * and logo steps read them.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileHelper;
import com.velrito.exception.SDNotEnouchSpaceException;
import com.velrito.exception.SDUnavailableException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class ObvaNiaItemAdapter extends VelritoBaseAdapter {

	public String TAG = "ObvaNiaItemAdapter";

	/**
	 * One holder shared by all rows. The layout and logo calls in getView must run after it is
	 * refilled for the current view, because they read its fields rather than the view's tag.
	 */
	private ViewHolder viewHolder = new ViewHolder();
	private List<ObvaNiaEntry> list;
	private String payLogoPath;

	public ObvaNiaItemAdapter(Context context, List<ObvaNiaEntry> list,
			int current_height, int current_width) {
		super(context, current_height, current_width);
		this.list = list;
		// Default external-storage cache directory, created if absent. downloadLogo recomputes
		// this path on every call.
		payLogoPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/velrito/"
				+ VelritoConstant.GAME_CODE
				+ "/";
		File saveFileDir = new File(payLogoPath);
		if (!saveFileDir.exists()) {
			saveFileDir.mkdirs();
		}
	}

	@Override
	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.list != null ? this.list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void setVertical() {
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row. The layout and ids are
		// resolved by name with getIdentifier, so they must exist under exactly these names in the
		// package's resources.
		View view = LayoutInflater.from(this.context).inflate(
				context.getResources().getIdentifier("velrito_payitem_layout",
						"layout", context.getPackageName()), parent, false);
		viewHolder.rootLayout = (LinearLayout) view.findViewById(context
				.getResources().getIdentifier("eff_newpay_itemroot", "id",
						context.getPackageName()));

		viewHolder.payType = (TextView) view.findViewById(context
				.getResources().getIdentifier("eff_newpay_name", "id",
						context.getPackageName()));
		viewHolder.logo = (ImageView) view.findViewById(context
				.getResources().getIdentifier("eff_logo_newpay", "id",
						context.getPackageName()));
		view.setTag(viewHolder);
		// Height greater than width selects portrait sizing. Equal dimensions fall through to
		// landscape.
		if (this.height > this.width) {
			this.setVertical(position);
		} else {
			this.setLandScape(position);
		}
		downloadLogo(position);
		return view;
	}

	@Override
	protected void setLandScape() {
	}

	/**
	 * Landscape sizing gives each row a seventh of the height. For example, width 1920 and height
	 * 1080 give a root of 1843x154, a name of 576x154 and a logo 154 high.
	 */
	protected void setLandScape(int position) {
		this.setPayTypeText(position);
		// Type 1 hides the name. setPayTypeText only fills the text for type 0 entries whose
		// goldname is non-null.
		if (this.list.get(position).getType() == 1) {
			viewHolder.payType.setVisibility(View.GONE);
		}
		this.setViewLayoutParams(viewHolder.rootLayout, this.width * 96 / 100,
				this.height * 1 / 7);
		this.setViewLayoutParams(viewHolder.payType, this.width * 30 / 100,
				this.height * 1 / 7);
		this.setViewLayoutByHeight(viewHolder.logo, this.height * 1 / 7);
	}

	private void setPayTypeText(int position) {
		if (this.list.get(position).getType() == 0
				&& this.list.get(position).getGoldname() != null) {
			viewHolder.payType.setText(list.get(position).getGoldname());
		}
	}

	/**
	 * Portrait row height scales by 104/1280. For example, width 1080 and height 1920 give a root
	 * of 1036x156 and a name of 432x156.
	 */
	public void setVertical(int position) {
		this.setPayTypeText(position);
		if (this.list.get(position).getType() == 1) {
			viewHolder.payType.setVisibility(View.GONE);
		}
		this.setViewLayoutParams(viewHolder.rootLayout, this.width * 96 / 100,
				this.height * 104 / 1280);
		this.setViewLayoutParams(viewHolder.payType, this.width * 40 / 100,
				this.height * 104 / 1280);
		this.setViewLayoutByHeight(viewHolder.logo, this.height * 104 / 1280);
	}

	private Bitmap downloadImg(String imgUrl, int position) {
		Bitmap bitmap = null;
		// The cache file name is everything after the last slash of pic_url, appended to
		// payLogoPath. For example, ".../img/alipay.png" becomes "alipay.png".
		String fileName = payLogoPath
				+ list.get(position)
						.getPic_url()
						.substring(
								list.get(position).getPic_url()
										.lastIndexOf("/") + 1,
								list.get(position).getPic_url().length());
		try {
			URL url = new URL(imgUrl);
			// Any exception, including a malformed URL, is logged and leaves bitmap null, so
			// onPostExecute changes nothing.
			bitmap = compressImg(url, fileName, position);
		} catch (Exception e) {
			VelritoLog.e(this.TAG, "download image is exception"
					+ e.toString());
		}

		return bitmap;
	}

	private Bitmap compressImg(URL url, String fileName, int position) {
		Bitmap newImage = null;
		try {
			InputStream in = url.openStream();
			Bitmap orgImage;
			try {
				orgImage = BitmapFactory.decodeStream(in, null, null);
			} finally {
				in.close();
			}
			int orgWidth = orgImage.getWidth();
			int orgHeight = orgImage.getHeight();
			int newWidth;
			int newHeight;
			// scale so that the shorter side is a sixth of the view height
			if (orgWidth > orgHeight) {
				// With a view height of 1080, a 200x100 image becomes 360x180, and a 100x200 image
				// becomes 180x360.
				newHeight = this.height * 1 / 6;
				newWidth = newHeight * orgWidth / orgHeight;
			} else {
				newWidth = this.height * 1 / 6;
				newHeight = newWidth * orgHeight / orgWidth;
			}
			newImage = Bitmap.createScaledBitmap(orgImage, newWidth, newHeight,
					true);
			// The scaled bytes are written only when no file exists at that name, so a cached logo
			// is never overwritten. Storage exceptions are logged, and the scaled bitmap is still
			// returned for display.
			byte[] bitMap = VelritoSDKUtil.bitmapToBytes(newImage);
			try {
				File saveFile = new File(fileName);
				if (!FileHelper.isFileExist(saveFile)) {
					FileHelper.writeFile(bitMap, fileName);
				}
			} catch (SDUnavailableException e) {
				VelritoLog.e(TAG,
						"compressImg image is exception " + e.toString());
			} catch (SDNotEnouchSpaceException e) {
				VelritoLog.e(TAG,
						"compressImg image is exception " + e.toString());
			}
		} catch (IOException e) {
			VelritoLog.e("VelritoGameListAdapter",
					"compressImg image is exception " + e.toString());
		}
		return newImage;
	}

	private void downloadLogo(int position) {
		// The cache directory is chosen per row: external storage when the card is available,
		// otherwise a fixed app-data path.
		if (FileHelper.isSdCardAvailable()) {
			payLogoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/velrito/"
					+ VelritoConstant.GAME_CODE
					+ "/";
		} else {
			payLogoPath = "./data/data/com.velrito.app/files/velrito/"
					+ VelritoConstant.GAME_CODE + "/";
		}
		File saveFileDir = new File(payLogoPath);
		if (!saveFileDir.exists()) {
			saveFileDir.mkdirs();
		}
		// A blank pic_url skips the logo entirely, leaving the layout's default image.
		if (!"".equals(list.get(position).getPic_url().trim())) {
			String icon_name = list
					.get(position)
					.getPic_url()
					.substring(
							list.get(position).getPic_url().lastIndexOf("/") + 1,
							list.get(position).getPic_url().length());
			File saveFile = new File(payLogoPath, icon_name);
			// On a cache miss, a download starts, bound to the logo view of the row being built.
			// On a hit, the file is decoded synchronously on the UI thread and set as the
			// background, and type 1 logos are stretched to fill the parent.
			if (!FileHelper.isFileExist(saveFile)) {
				ImgDownloaderTask task = new ImgDownloaderTask(viewHolder.logo, list
						.get(position).getPic_url().trim(), position);
				task.execute();
			} else {
				Bitmap bm = BitmapFactory.decodeFile(payLogoPath + "/"
						+ icon_name);
				if (bm != null) {
					viewHolder.logo.setImageBitmap(null);
					viewHolder.logo.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
					if (list.get(position).getType() == 1) {
						viewHolder.logo.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
					}
				}
			}
		}
	}

	private class ViewHolder {
		public LinearLayout rootLayout;
		public ImageView logo;
		public TextView payType;

	}

	/**
	 * Holds the logo view weakly. After a successful download, onPostExecute sets the bitmap and
	 * calls notifyDataSetChanged, which rebuilds the rows. If the file was saved, downloadLogo
	 * then takes the cached-file branch.
	 */
	class ImgDownloaderTask extends AsyncTask<Object, Object, Bitmap> {
		private WeakReference<ImageView> imageViewReference;
		private String path;
		private int position;
		private ImageView image;

		public ImgDownloaderTask(ImageView image, String imagePath,
				int position) {
			imageViewReference = new WeakReference<ImageView>(image);
			this.path = imagePath;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The view is read from the weak reference only here. If it has been collected, image
			// stays null and the result is dropped in onPostExecute.
			image = imageViewReference.get();
			return downloadImg(path, position);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (image != null && null != result) {
				image.setImageBitmap(result);
				notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}
}
