/*
 * Supplies trusted-device rows to a ListView and hides the rows the user has swiped away.
 * Positions in checkedPositions render as an empty placeholder layout instead of a device row.
 * getItemViewType keeps the two layouts in separate recycle pools, so a placeholder is not handed
 * back as a device row. The devices array is assigned from outside and read by position; when it
 * is null the list has no rows. Clearing the icon when a row goes to the scrap heap releases its
 * drawable until the row is bound again.
 */
package com.telnodor.Vacuum.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevice;
import com.util.log.Logger;

import java.util.HashMap;
import java.util.Set;

public final class TrustedDevicesAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
	/**
	 * Keys are the list positions of swiped rows waiting for undo or commit; only the keys are
	 * read, and the values put here are true.
	 */
	HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();
	TrustedDevice[] devices;
	private Context context;
	private LayoutInflater inflater;

	public final int getViewTypeCount() {
		return 2;
	}

	public final int getItemViewType(int position) {
		return checkedPositions.containsKey(position) ? 1 : 0;
	}

	public final Integer[] getCheckedIds() {
		Set<Integer> ids = checkedPositions.keySet();
		// Returns null, not an empty array, when nothing is checked, so callers must check for
		// null.
		return ids != null && ids.size() != 0 ? ids.toArray(new Integer[ids.size()]) : null;
	}

	public final int getCount() {
		return devices == null ? 0 : devices.length;
	}

	public final Object getItem(int position) {
		return devices == null || position < 0 || position >= devices.length ? null : devices[position];
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		final View view; 
		if (checkedPositions.containsKey(position)) {
			// The placeholder is inflated fresh each time, and convertView is not reused for it.
			view = inflater.inflate(R.layout.empty_view, parent, false);
		} else {
			view = convertView == null ? inflater.inflate(R.layout.row_trusted_devices_list_item, parent, false) : convertView;
			final ImageView deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
			final TextView deviceName = (TextView) view.findViewById(R.id.device_name);
			final TrustedDevice device = devices[position];
			Drawable deviceIconDrawable = null;
			// Exact family names pick the Apple icons; otherwise a substring match picks Android
			// or Windows. E.g. "Android - Phone" gets the Android icon, and a family that matches
			// nothing leaves the icon empty.
			if ("ipad".equalsIgnoreCase(device.deviceFamily)) {
				deviceIconDrawable = context.getResources().getDrawable(R.drawable.device_ipad);
			} else if ("iphone".equalsIgnoreCase(device.deviceFamily)) {
				deviceIconDrawable = context.getResources().getDrawable(R.drawable.device_iphone);
			} else if ("mac".equalsIgnoreCase(device.deviceFamily)) {
				deviceIconDrawable = context.getResources().getDrawable(R.drawable.device_mac);
			} else {
				if (device.deviceFamily.toLowerCase().contains("android")) {
					deviceIconDrawable = context.getResources().getDrawable(R.drawable.device_android);
				} else if (device.deviceFamily.toLowerCase().contains("windows") || device.deviceFamily.toLowerCase().contains("pc")) {
					deviceIconDrawable = context.getResources().getDrawable(R.drawable.device_win);
				}
			}
			deviceIcon.setImageDrawable(deviceIconDrawable);
			deviceName.setText(device.deviceName);
			Logger.debug(TrustedDevicesFragment.TAG, "------------------- TrustedDevice=" + device.deviceID);
		}
		return view;
	}

	public final void onMovedToScrapHeap(View view) {
		final ImageView deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
		if (deviceIcon != null) {
			deviceIcon.setImageDrawable(null);
		}
	}

	public TrustedDevicesAdapter(Context context, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		listView.setRecyclerListener(this);
	}
}
