/*
 * Shows the stored trusted devices in sorted order and lets the user swipe a device away, with
 * undo. A swipe only marks a position in the adapter. The undo bar's undo callback clears the
 * marks, and its dismiss callback removes each marked device from storage by device ID and then
 * rebuilds the list. Storage changes also arrive through the preference listener, registered while
 * the fragment is attached, which calls refreshList. refreshList clears every mark.
 */
package com.telnodor.Vacuum.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevice;
import com.telnodor.Vacuum.TrustedDeviceComparator;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.ui.widgets.OnUndoDismissListener;
import com.telnodor.Vacuum.ui.widgets.OnUndoListener;
import com.telnodor.Vacuum.ui.widgets.UndoBar;
import com.listview.swipe.dismiss.SwipeDismissTouchListener;

import java.util.Arrays;

public class TrustedDevicesFragment extends SherlockFragment
		implements OnUndoListener, OnUndoDismissListener {
	static final String TAG = TrustedDevicesFragment.class.getSimpleName();
	TrustedDevicesAdapter adapter;
	UndoBar undoBar;
	private ListView listView;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PreferenceChangeListener(this);
	private boolean reloadEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trusted_devices_list, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		undoBar = (UndoBar) rootView.findViewById(R.id.undobar);
		adapter = new TrustedDevicesAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		undoBar.setOnUndoClickListener(this);
		undoBar.setOnUndoDismissListener(this);
		SwipeDismissTouchListener swipeTouchListener = new SwipeDismissTouchListener(listView, new DismissCallback(this));
		listView.setOnScrollListener(swipeTouchListener.getScrollListener());
		listView.setOnTouchListener(new UndoTouchListener(this, swipeTouchListener));
		listView.setEmptyView(rootView.findViewById(android.R.id.empty));
		refreshList();
		return rootView;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		TrustedDevices.registerOnChangeListener(prefListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		TrustedDevices.unregisterOnChangeListener(prefListener);
	}

	final void refreshList() {
		if (reloadEnabled) {
			TrustedDevice[] devices = TrustedDevices.getTrustedDevices(getActivity());
			// The array is sorted in place after it is assigned, so the adapter sees the sorted
			// order.
			adapter.devices = devices;
			if (devices != null && devices.length > 0) {
				Arrays.sort(adapter.devices, new TrustedDeviceComparator());
			}
			adapter.checkedPositions.clear();
			if (adapter.devices == null) {
				// A null list invalidates the data set; an empty or filled list only signals a
				// change.
				adapter.notifyDataSetInvalidated();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public final void onUndo() {
		Integer[] checkedIds = adapter.getCheckedIds();
		if (checkedIds != null && checkedIds.length > 0) {
			for (Integer id : checkedIds) {
				adapter.checkedPositions.remove(id);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onDismiss() {
		Integer[] checkedIds = adapter.getCheckedIds();
		if (checkedIds != null && checkedIds.length > 0) {
			// Blocks refreshList while storage is rewritten, because any reload in the middle
			// would clear the marks and replace the adapter array this loop reads by position.
			reloadEnabled = false;
			for (Integer id : checkedIds) {
				FragmentActivity activity = getActivity();
				// The position keys refer to the sorted adapter array, which stays fixed during
				// the loop, while storage is reread on each pass so earlier removals are kept.
				TrustedDevice item = (TrustedDevice) adapter.getItem(id);
				if (item != null) {
					TrustedDevice[] devices = TrustedDevices.getTrustedDevices(activity);
					if (devices != null && devices.length > 0) {
						for (int i = 0; i < devices.length; i++) {
							if (devices[i].deviceID.equals(item.deviceID)) {
								// store every device except the dismissed one
								TrustedDevice[] remaining = new TrustedDevice[devices.length - 1];
								for (int j = 0; j < i; j++) {
									remaining[j] = devices[j];
								}
								int j = i + 1;
								for (; i < remaining.length && j < devices.length; i++, j++) {
									remaining[i] = devices[j];
								}
								TrustedDevices.setTrustedDevices(remaining);
								break;
							}
						}
					}
				}
			}
			reloadEnabled = true;
			// Reloading is re-enabled first, so this final refresh runs and clears all marks.
			refreshList();
		}
	}
}
