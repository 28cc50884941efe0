/*
 * Binds an array of jmDNS ServiceInfo entries to a ListView, one row per service. Each row shows
 * the service name, an icon chosen from its model, and the transfer state, which appears only on
 * the row for selectedDevice. Callers swap the array with setDevices and set selectedDevice and
 * transfer, which getView reads each time it builds a row. Row child views are cached in a
 * DeviceViewHolder kept as a view tag. The adapter also registers as the list's recycler listener,
 * so icons are cleared when rows go to the scrap heap.
 */
package com.telnodor.Vacuum.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnodor.Vacuum.R;
import javax.jmdns.ServiceInfo;

public final class DeviceListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
   /**
    * Status of the transfer to selectedDevice; getView reads it only for the row whose service
    * equals selectedDevice.
    */
   TransferStatus transfer;
   /**
    * The row whose service equals this one shows the transfer state; when it is null, no row does.
    */
   ServiceInfo selectedDevice;
   private Context context;
   private LayoutInflater inflater;
   private Resources resources;
   private ServiceInfo[] devices;
   public DeviceListAdapter(Context context, ListView view) {
      this.context = context;
      this.resources = this.context.getResources();
      this.inflater = LayoutInflater.from(this.context);
      // Registers this adapter so onMovedToScrapHeap runs for each row the list recycles.
      view.setRecyclerListener(this);
   }
   
   public final void setDevices(ServiceInfo[] devices) {
      this.devices = devices;
      // A null or empty array invalidates the data set, otherwise a change is reported; getCount
      // then returns 0 for null.
      if (this.devices == null || this.devices.length == 0) {
         this.notifyDataSetInvalidated();
      } else {
         this.notifyDataSetChanged();
      }
   }
   
   public final int getCount() {
      return devices != null ? devices.length : 0;
   }
   
   public final Object getItem(int position) {
      // Returns null instead of throwing when there is no array or the position is out of range.
      return devices != null && position >= 0 && position < devices.length ? devices[position] : null;
   }
   
   public final long getItemId(int position) {
      // Ids are positions, so they no longer match the same service after the array is replaced.
      return position;
   }
   
   public final View getView(int position, View convertView, ViewGroup parent) {
      DeviceViewHolder viewHolder;
      // A new row is inflated and its child views looked up once; a recycled row reuses the holder
      // stored under the itemview_data tag.
      if(convertView == null) {
         convertView = this.inflater.inflate(R.layout.row_devices_list_item, parent, false);
         viewHolder = new DeviceViewHolder();
         viewHolder.icon = (ImageView)convertView.findViewById(R.id.device_icon);
         viewHolder.name = (TextView)convertView.findViewById(R.id.device_name);
         viewHolder.state = (TextView)convertView.findViewById(R.id.transfer_state);
         viewHolder.progress = (ProgressBar)convertView.findViewById(R.id.transfer_progress);
         convertView.setTag(R.id.itemview_data, viewHolder);
      } else {
         viewHolder = (DeviceViewHolder)convertView.getTag(R.id.itemview_data);
      }
      
      // Indexes the array directly, so position must be below getCount.
      ServiceInfo device = this.devices[position];
      viewHolder.name.setText(device.getName());
      int icon;
      String model = device.getPropertyString("model");
      // The icon comes from the "model" TXT property, compared case-insensitively: "iPhone" gives
      // device_iphone. An unknown model falls back to a "type" containing "android", else resource
      // 0. With an empty or missing model the icon is not set at all.
      if (!TextUtils.isEmpty(model)) {
         if (model.equalsIgnoreCase("ipad")) {
            icon = R.drawable.device_ipad;
         } else if (model.equalsIgnoreCase("iphone")) {
            icon = R.drawable.device_iphone;
         } else if (model.equalsIgnoreCase("mac")) {
            icon = R.drawable.device_mac;
         } else if (model.equalsIgnoreCase("pc")) {
            icon = R.drawable.device_win;
         } else {
            String deviceType = device.getPropertyString("type");
            if (!TextUtils.isEmpty(deviceType) && deviceType.toLowerCase().contains("android")) {
               icon = R.drawable.device_android;
            } else {
               icon = 0;
            }
         }
         
         viewHolder.icon.setImageResource(icon);
      }
      
      // Rows other than the selected one hide both state widgets, because a recycled view may have
      // shown them for the selected row.
      if (this.selectedDevice == null || !this.selectedDevice.equals(device)) {
         viewHolder.state.setVisibility(View.GONE);
         viewHolder.progress.setVisibility(View.GONE);
         return convertView;
      }
      
      // transfer must be non-null whenever a row matches selectedDevice.
      switch (transfer.state) {
         case TransferState.PROGRESS:
            viewHolder.state.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.progress.setProgress(this.transfer.progress);
            break;
         case TransferState.ACCEPTED:
            viewHolder.state.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.VISIBLE);
            // ACCEPTED shows the bar at a fixed value of 1 before any progress figure arrives.
            viewHolder.progress.setProgress(1);
            break;
         case TransferState.CANCELLED:
            // CANCELLED hides both the text and the bar.
            viewHolder.state.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.GONE);
            break;
         case TransferState.FAILED:
            // FAILED, DECLINED, REQUEST_SENT and COMPLETED each show one fixed message string and
            // hide the bar.
            viewHolder.state.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.state.setText(resources.getText(R.string.transfer_error_occured));
            break;
         case TransferState.DECLINED:
            viewHolder.state.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.state.setText(resources.getText(R.string.transfer_refused));
            break;
         case TransferState.REQUEST_SENT:
            viewHolder.state.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.state.setText(resources.getText(R.string.transfer_waiting_confirmation));
            break;
         case TransferState.COMPLETED:
            viewHolder.state.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.state.setText(resources.getText(R.string.transfer_completed));
            break;
      }
      
      return convertView;
   }
   
   public final void onMovedToScrapHeap(View view) {
      // Rows that carry no holder tag are skipped; for the others the icon drawable is released.
      DeviceViewHolder viewHolder = (DeviceViewHolder)view.getTag(R.id.itemview_data);
      if(viewHolder != null) {
         viewHolder.icon.setImageDrawable(null);
      }
   }
}
