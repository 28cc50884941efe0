/*
 * A preference drawn as a full-width button: binding sets a selector background on its row and
 * stretches and centers the title. It reads a boolean default, but onSetInitialValue is empty, so
 * no stored or default value is applied.
 */
package com.telnodor.Vacuum.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.telnodor.Vacuum.R;

public class CustomPreference extends Preference {
	//-------------------------------------------------------------

	//-------------------------------------------------------------
	public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomPreference(Context context) {
		this(context, null);
	}
	//-------------------------------------------------------------
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default attribute gives false.
		return a.getBoolean(index, false);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		view.setBackgroundResource(R.drawable.preference_go_ad_free_selector);

		TextView tv = (TextView) view.findViewById(android.R.id.title);
		// The bound layout may have no title view, so the width and gravity changes are skipped
		// when it is null.
		if (tv != null) {
			// Set width to parent
			tv.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			// Center horizontally
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
	//-------------------------------------------------------------
}
