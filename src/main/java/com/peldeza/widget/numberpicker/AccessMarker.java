package com.peldeza.widget.numberpicker;

/**
 * Carries nothing: PickerController takes one, and the picker passes null.
 */
class AccessMarker {
}
