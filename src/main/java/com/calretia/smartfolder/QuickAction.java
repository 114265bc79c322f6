/*
 * Builds a focusable popup with a white background whose content is a LinearLayout holding one
 * text-and-icon item per added ActionItem. Items are added before show. Each click reports its
 * insertion index and action id to the item listener, then dismisses the popup, which in turn
 * fires the dismiss listener. A touch outside the popup also closes it.
 */
package com.calretia.smartfolder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of action items shown next to an anchor view. The orientation is a LinearLayout one:
 * 0 lays the items out in a row, 1 in a column.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

	private final LinearLayout mTrack;
	private final PopupWindow mWindow;
	/**
	 * Kept in step with mTrack's children: entry i of the list is child i of the layout.
	 */
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context, int orientation) {
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal passes through here: item clicks, outside touches, back presses
				// and dismiss().
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		// The position is captured before adding, so the first item reports 0 and the second
		// reports 1.
		final int pos = mActionItems.size();
		mActionItems.add(action);

		TextView item = new TextView(mTrack.getContext());
		item.setText(action.getTitle());
		item.setGravity(Gravity.CENTER);
		// Padding is in raw pixels and is not scaled by screen density.
		item.setPadding(16, 8, 16, 8);
		item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// The listener runs first, while the popup is still showing.
				dismiss();
			}
		});
		mTrack.addView(item);
	}

	public ActionItem getActionItem(int index) {
		// Throws IndexOutOfBoundsException for an index that was never added.
		return mActionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
