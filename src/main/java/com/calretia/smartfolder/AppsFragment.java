/*
 * Shows the apps of one category from a shared model as a list or a grid, launches an app on tap,
 * and offers a context menu to move it to another category, open its details, uninstall it or open
 * it. newInstance packs the category key and modes into the arguments, onCreate reads them back
 * and registers with the shared model, and onCreateView builds the adapter from the model's list
 * for that key. Model callbacks then refresh the adapter. The long-pressed app is stored in
 * PrefProvider when the context menu is built and read back when an item is chosen; the move
 * dialog saves a copy with a new category key and asks the model to reload.
 */
package com.calretia.smartfolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnonex.smartfoler.R;

import java.util.List;

/**
 * The item click listener is set on the list in onCreateView; model changes arrive through
 * onAppModelStateChange.
 */
public class AppsFragment extends Fragment implements AdapterView.OnItemClickListener,
		AppsModel.OnAppModelStateChangeListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "AppsFragment";
	private static final boolean DEBUG = false;
	private PackageManager mPackageManager;
	private AppInfo mSelectedAppinfo;
	/**
	 * Holds the popup currently on screen so that dismissPopupMenu can close it before a new one
	 * replaces it.
	 */
	private QuickAction mQuickAction;

	/**
	 * Action ids given to the quick action items and matched again in their click listener.
	 */
	private static final int ID_MOVE = 1;
	private static final int ID_APP_INFO = 2;
	private static final int ID_UNINSTALL = 3;

	private OnFragmentInteractionListener mListener;
	private AppsModel mAppsModel;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param category_key
	 *            category
	 * @param layout_mode
	 *            0=list, otherwise grid
	 * @param action_mode
	 *            action mode passed to the adapter
	 * @return A new instance of fragment AppsFragment.
	 */
	public static AppsFragment newInstance(String category_key, int layout_mode,
			int action_mode) {
		// Values go into the arguments bundle rather than fields, so the framework can restore
		// them when it re-creates the fragment; onCreate reads them with the same keys.
		AppsFragment fragment = new AppsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CATEGORY_KEY, category_key);
		args.putInt(ARG_LAYOUT_MODE, layout_mode);
		args.putInt(ARG_ACTION_MODE, action_mode);
		fragment.setArguments(args);
		return fragment;
	}

	private static final String ARG_CATEGORY_KEY = "category_key";
	private static final String ARG_LAYOUT_MODE = "layout";
	private static final String ARG_ACTION_MODE = "action";
	private String mCategoryKey;
	private int mLayoutMode;
	private int mActionMode;

	public AppsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults: a null category key and both modes 0.
		if (getArguments() != null) {
			mCategoryKey = getArguments().getString(ARG_CATEGORY_KEY);
			mLayoutMode = getArguments().getInt(ARG_LAYOUT_MODE);
			mActionMode = getArguments().getInt(ARG_ACTION_MODE);
		}

		// The model comes from the MainAppState singleton, so this fragment registers itself as
		// the listener on a shared instance and leaves it in onDestroy.
		mAppsModel = MainAppState.getInstance().getAppsModel();
		// Registration is undone in onDestroy; without that the shared model would keep calling
		// back into a destroyed fragment.
		mAppsModel.setOnAppModelStateChangeListener(this);
		mHandler = new Handler();
		// onCreate runs after the fragment is attached, so getActivity is available here.
		mPackageManager = getActivity().getPackageManager();
		mIsReload = false;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAppsModel.removeOnAppModelStateChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private Handler mHandler;
	private AppInfoAdapter mAdapter;
	private AbsListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Any mode other than LAYOUT_MODE_LIST, including an unknown value, selects the grid
		// layout.
		if (mLayoutMode == PrefProvider.LAYOUT_MODE_LIST) {
			view = inflater.inflate(R.layout.fragment_app_list, container,
					false);
		} else {
			view = inflater.inflate(R.layout.fragment_app_grid, container,
					false);
		}

		List<AppInfo> list = mAppsModel.getAppsInfoList(mCategoryKey);
		mAdapter = new AppInfoAdapter(getActivity(), R.layout.app_list_item,
				list, mLayoutMode, mActionMode);
		// Both layouts must hold an AbsListView with id android.R.id.list and an
		// android.R.id.empty view, or this cast or the empty view fails.
		mListView = (AbsListView) view.findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(view.findViewById(android.R.id.empty));
		mListView.setOnItemClickListener(this);

		// onCreateContextMenu only fills the menu when the view's id is android.R.id.list, which
		// matches the view registered here.
		registerForContextMenu(mListView);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private String mFilterStr;
	private boolean mIsReload;

	/**
	 * Before onCreateView has built the adapter the call does nothing and the filter text is not
	 * kept either.
	 */
	public void filter(String filter) {

		if (mAdapter != null) {
			mFilterStr = filter;
			mAdapter.getFilter().filter(filter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// getLaunchIntentForPackage returns null for a package with no launchable activity; that
		// null is passed on to ActivityUtils unchanged.
		AppInfo appinfo = mAdapter.getItem(position);
		Intent intent = getActivity().getPackageManager()
				.getLaunchIntentForPackage(appinfo.getPackageName());
		ActivityUtils.startActivity(getActivity(), view, intent, null, true);

	}

	/**
	 * Needs onCreateView to have run, since mListView is set there; the text is only applied when
	 * the empty view is a TextView.
	 */
	public void setEmptyText(CharSequence emptyTextContent) {

		View emptyView = mListView.getEmptyView();

		if (emptyView instanceof TextView) {
			((TextView) emptyView).setText(emptyTextContent);
		}
	}

	/**
	 * Callback interface for interactions in this fragment.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String uri);
	}

	@Override
	public void onAppModelStateChange(int state_id, AppInfo appinfo) {
		// A categorized app refreshes this fragment only when its new key equals this fragment's
		// key, so fragments for other categories ignore it; the app's key must not be null.
		if (state_id == AppsModel.STATE_APP_CATEGORIZED) {
			String key = appinfo.getCategoryKey();

			if (key.equals(mCategoryKey)) {
				mAdapter.updateData(mAppsModel.getAppsInfoList(mCategoryKey));
			}

		} else if (state_id == AppsModel.STATE_MODEL_RELOAD_COMPLETE) {
			// A finished reload refreshes every fragment regardless of category; other state ids
			// are ignored.
			mAdapter.updateData(mAppsModel.getAppsInfoList(mCategoryKey));

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menuInfo of another type throws here, and the menu is left unbuilt after logging.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return;
		}

		if (v.getId() == android.R.id.list) {
			getActivity().getMenuInflater().inflate(R.menu.app, menu);

			AppInfo appinfo = mAdapter.getItem(info.position);
			Log.d(TAG, appinfo.toString());

			menu.setHeaderTitle(appinfo.getResolveInfo()
					.loadLabel(mPackageManager).toString());
			menu.setHeaderIcon(appinfo.getResolveInfo().loadIcon(
					mPackageManager));

			// The chosen app is passed to onContextItemSelected through PrefProvider instead of a
			// field.
			PrefProvider.setSelectedAppInfo(getActivity(), appinfo);

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bResult = false;
		// If nothing was stored, the method returns false and the item is not handed to the
		// superclass.
		AppInfo appinfo = PrefProvider.getSelectedAppInfo(getActivity());
		if (appinfo != null) {
			switch (item.getItemId()) {
			case R.id.action_move_to:

				// The menu item's title becomes the dialog title, and the package name travels in
				// the dialog's arguments.
				MyAlertDialogFragment newFragment = MyAlertDialogFragment
						.newInstance(item.getTitle().toString(),
								appinfo.getPackageName());

				newFragment.show(getFragmentManager(), "dialog");

				bResult = true;
				break;
			case R.id.action_app_info:
				startApplicationDetailsActivity(appinfo.getPackageName());
				bResult = true;
				break;

			case R.id.action_uninstall:
				startApplicationUninstallActivity(appinfo.getPackageName());
				bResult = true;
				break;
			case R.id.action_open:
				Intent intent = getActivity().getPackageManager()
						.getLaunchIntentForPackage(appinfo.getPackageName());
				// Unlike a tap, this launch passes no view and false as the last flag.
				ActivityUtils.startActivitySafely(getActivity(), null, intent,
						null, false);

				bResult = true;
				break;

			default:
				bResult = super.onContextItemSelected(item);
				break;
			}
		}
		return bResult;
	}

	public void dismissPopupMenu() {
		if (mQuickAction != null) {
			mQuickAction.dismiss();
		}

	}

	public void showPopupMenu(View anchor) {
		// Only one popup is open at a time, so dismissPopupMenu can close it.
		dismissPopupMenu();
		// dismissPopupMenu runs first so that the previous popup is closed before the field is
		// overwritten.
		mQuickAction = createQuickActionMenu(anchor);
		
		mQuickAction.show(anchor);
	}

	public QuickAction createQuickActionMenu(View cell) {
		ActionItem addItem = new ActionItem(ID_MOVE, getResources()
				.getString(R.string.action_move_to), getResources()
				.getDrawable(R.drawable.ic_action_move));
		ActionItem appinfoItem = new ActionItem(ID_APP_INFO, getResources()
				.getString(R.string.action_app_info), getResources()
				.getDrawable(R.drawable.ic_action_app_info));
		ActionItem uninstallItem = new ActionItem(ID_UNINSTALL, getResources()
				.getString(R.string.action_uninstall), getResources()
				.getDrawable(R.drawable.ic_action_uninstall));

		// Items are stacked vertically in the order they are added below.
		final QuickAction quickAction = new QuickAction(getActivity(), LinearLayout.VERTICAL);

		quickAction.addActionItem(addItem);
		quickAction.addActionItem(appinfoItem);
		quickAction.addActionItem(uninstallItem);

		// Set listener for action item clicked
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// here we can filter which action item was clicked by
						// pos or actionId parameter
						switch (actionId) {
						case ID_MOVE:

							break;
						case ID_APP_INFO:

							break;

						}

					}
				});

		// Set listener for on dismiss, when quickaction dialog was dismissed
		quickAction
				.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {

					}

				});

		return quickAction;
	}

	/**
	 * Declared static so that the framework can re-create it with its no-argument constructor; all
	 * of its state comes from the arguments.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		public static MyAlertDialogFragment newInstance(String title,
				String packageName) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("packageName", packageName);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			String title = getArguments().getString("title");
			final Context context = getActivity();

			final String packageName = getArguments().getString("packageName");

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(title).setItems(R.array.app_categories,
					new DialogInterface.OnClickListener() {
						// which is the tapped row of R.array.app_categories, and
						// model.getCategoryKey(which) turns it into a key, so that array must list
						// categories in the model's index order; tapping the third row gives
						// which=2 and the model's third key.
						public void onClick(DialogInterface dialog, int which) {

							Log.d(TAG, "which=" + which);

							AppsModel model = MainAppState.getInstance()
									.getAppsModel();
							AppInfo oldInfo = PrefProvider.getAppInfo(context,
									packageName);
							Log.d(TAG, oldInfo.toString());
							String key = model.getCategoryKey(which);
							// The new record keeps the package name and resolve info of the stored
							// one and changes only the category key.
							AppInfo newInfo = new AppInfo(
									oldInfo.getPackageName(), key,
									oldInfo.resolveInfo);
							Log.d(TAG, newInfo.toString());
							PrefProvider.setAppInfo(context,
									newInfo.getPackageName(), newInfo);
							// After the stored record is replaced, the model reloads so that open
							// fragments can pick up the new category.
							model.startAppInfoLoading(true);
						}
					});

			return builder.create();
		}
	}

	/**
	 * Returns false and shows a toast for a system app, otherwise opens the system uninstall
	 * screen and returns true.
	 */
	boolean startApplicationUninstallActivity(String packageName) {
		boolean bResult = false;
		int errorMsgId = 0;

		AppsModel model = MainAppState.getInstance().getAppsModel();

		if (model.isSystemApp(packageName)) {
			errorMsgId = R.string.uninstall_system_app_text;
			bResult = false;
			Toast.makeText(getActivity(), errorMsgId, Toast.LENGTH_LONG)
					.show();
		} else {
			// For a package named a.b the data URI becomes package:a.b, which ACTION_DELETE uses
			// to pick the app.
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageUri);
			// The screen opens in a new task and stays out of the recent apps list.
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(uninstallIntent);
			bResult = true;
		}
		return bResult;
	}

	void startApplicationDetailsActivity(String packageName) {
		// Uri.fromParts builds the same package:name form used for uninstall, which the settings
		// details screen expects.
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// The string is passed to ActivityUtils together with the intent; no view is given and the
		// last flag is false.
		ActivityUtils.startActivitySafely(getActivity(), null, intent,
				"startApplicationDetailsActivity", false);
	}

}
