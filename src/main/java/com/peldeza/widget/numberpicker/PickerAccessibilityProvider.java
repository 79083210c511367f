package com.peldeza.widget.numberpicker;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * Accessibility for the picker: the node shows the current value, and scrolling forward or
 * backward changes it by one, as a tap on the bottom or top button does.
 */
class PickerAccessibilityProvider extends AccessibilityNodeProvider {
	final NumberPicker picker;

	PickerAccessibilityProvider(NumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
		if (virtualViewId != HOST_VIEW_ID) {
			return null;
		}
		AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(picker);
		picker.onInitializeAccessibilityNodeInfo(info);
		info.setText(String.valueOf(picker.getValue()));
		info.setScrollable(true);
		info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		return info;
	}

	@Override
	public boolean performAction(int virtualViewId, int action, Bundle arguments) {
		if (virtualViewId != HOST_VIEW_ID) {
			return false;
		}
		switch (action) {
		case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
			picker.changeValueByOne(true);
			return true;
		case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
			picker.changeValueByOne(false);
			return true;
		}
		return picker.performAccessibilityAction(action, arguments);
	}
}
