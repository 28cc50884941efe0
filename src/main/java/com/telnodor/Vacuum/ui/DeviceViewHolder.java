/*
 * Holds one device row's child views, so getView looks them up once per inflated row.
 */
package com.telnodor.Vacuum.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DeviceViewHolder {
   ImageView icon;
   TextView name;
   TextView state;
   ProgressBar progress;
   
}
