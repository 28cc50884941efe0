/*
 * Turns swipe-to-dismiss gestures on the trusted-devices list into marks: swiped positions are
 * marked in the adapter, which hides those rows, and the undo bar shows how many are pending.
 */
package com.telnodor.Vacuum.ui;

import com.listview.swipe.dismiss.OnSwipeDismissListener;

final class DismissCallback implements OnSwipeDismissListener {
	final TrustedDevicesFragment fragment;

	DismissCallback(TrustedDevicesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean canDismiss(int position) {
		return true;
	}

	@Override
	public final void onDismiss(int[] reverseSortedPositions) {
		for (int i : reverseSortedPositions) {
			fragment.adapter.checkedPositions.put(i, true);
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.undoBar.setUndoTankSize(fragment.adapter.getCheckedIds().length);
		fragment.undoBar.show();
	}

}
