package com.peldeza.widget.numberpicker;

/**
 * Carries nothing: PickerAccessibilityController takes one, and the picker passes null.
 */
class AccessMarker {
}
