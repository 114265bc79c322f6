/*
 * Binds AppInfo entries to list or grid rows that show each app's label and icon, and filters them
 * by label text. getView inflates or reuses a row, tags its ImageView with the item and starts a
 * BitmapWorkerTask. That task loads the icon off the main thread, sharing Universal Image Loader's
 * memory cache keyed by package name, and sets the bitmap only if the view still carries the same
 * item. Filtering always searches mOriList, the copy taken at construction, and publishes matches
 * through updateData, which replaces the adapter's contents.
 */
package com.calretia.smartfolder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnonex.smartfoler.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppInfoAdapter extends ArrayAdapter<AppInfo> {
	private static final String TAG = "AppInfoAdapter";
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * The same list ArrayAdapter was given, so clear and addAll in updateData change the caller's
	 * list as well.
	 */
	List<AppInfo> mList;
	/**
	 * updateData does not refresh this, so filters search only the items passed at construction.
	 */
	List<AppInfo> mOriList;
	PackageManager mPackageManager;
	int mLayoutMode;
	int mActionMode;
	ImageLoader mImageLoader;

	public AppInfoAdapter(Context context, int textViewResourceId, List<AppInfo> objects, int layoutmode, int actionmode) {
		super(context, textViewResourceId, objects);
		mContext = context;

		// keep a copy of the original list for filtering
		this.mList = objects;
		this.mOriList = new ArrayList<AppInfo>(objects);
		mInflater = LayoutInflater.from(context);
		mPackageManager = mContext.getPackageManager();
		mImageLoader = ImageLoader.getInstance();
		mLayoutMode = layoutmode;
		mActionMode = actionmode;
	}

	static class ViewHolder {
		ImageView icon;
		TextView label;
	}

	/**
	 * The explicit notify makes sure views redraw after the swap.
	 */
	public void updateData(List<AppInfo> list) {
		clear();
		addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// layout mode 0 is the list layout, anything else the grid layout
			if (mLayoutMode == PrefProvider.LAYOUT_MODE_LIST) {
				convertView = mInflater.inflate(R.layout.app_list_item, null);
			} else {
				convertView = mInflater.inflate(R.layout.app_grid_item, null);
			}

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView_logo);
			holder.label = (TextView) convertView.findViewById(R.id.textView_name);
			// Storing the holder lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo appInfo = getItem(position);
		// A recycled row drops its old icon; a task started for an earlier item sets none.
		holder.icon.setImageDrawable(null);
		// Tagging with the item lets onPostExecute check by identity that this view still shows
		// it; if the row is rebound from A to B before A's task ends, A's bitmap is dropped.
		holder.icon.setTag(appInfo);
		// A task starts on every bind, even for a cached icon, because the cache lookup happens
		// inside the task.
		new BitmapWorkerTask(mContext, appInfo, holder.icon).execute();
		// Requires a non-null ResolveInfo; the label is loaded on the main thread.
		holder.label.setText(appInfo.getResolveInfo().loadLabel(mPackageManager).toString());

		return convertView;
	}

	class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int data = 0;
		private AppInfo mAppInfo;
		Context mContext;

		public BitmapWorkerTask(Context c, AppInfo appinfo, ImageView imageView) {
			mContext = c;
			// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			mAppInfo = appinfo;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Void... params) {
			// get from universalImageloader cache
			Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(mAppInfo.getPackageName());
			// On a cache miss the icon is loaded from the package manager and then cached.
			if (bm == null) {
				Drawable d = mAppInfo.getResolveInfo().loadIcon(mContext.getPackageManager());
				if (d instanceof BitmapDrawable) {
					bm = ((BitmapDrawable) d).getBitmap();
				} else {
					// adaptive and vector icons are drawn into a bitmap
					bm = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()),
							Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bm);
					d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					d.draw(canvas);
				}
				// Keyed by package name, so later binds for the same package reuse this bitmap,
				// and two entries from one package share one icon.
				ImageLoader.getInstance().getMemoryCache().put(mAppInfo.getPackageName(), bm);
			}
			return bm;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				// Compared by reference against the item this task was started for.
				if (imageView != null && imageView.getTag() == mAppInfo) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public Filter getFilter() {
		// A new filter is returned each time, so calls share no state.
		return new AppNameFilter();
	}

	private class AppNameFilter extends Filter {

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Log.d(TAG, "**** PUBLISHING RESULTS for: " + constraint);
			List<AppInfo> newlist = (List<AppInfo>) results.values;
			Log.d(TAG, newlist.toString());

			updateData(newlist);

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = new FilterResults();
			ArrayList<AppInfo> results = new ArrayList<AppInfo>();
			// The match is case-insensitive: "cam" matches both "Camera" and "WebCam".
			if (constraint != null) {
				if (mOriList != null && mOriList.size() > 0) {
					for (AppInfo info : mOriList) {
						// Labels are loaded again for every entry on each filter pass, on the
						// filter's worker thread.
						String str = info.getResolveInfo().loadLabel(mPackageManager).toString();
						if (str.toLowerCase().contains(constraint.toString().toLowerCase())) {
							results.add(info);
						}
					}
				}
				oReturn.values = results;
			}
			return oReturn;
		}
	}

}
