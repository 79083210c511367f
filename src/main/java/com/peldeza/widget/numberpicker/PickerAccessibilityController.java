package com.peldeza.widget.numberpicker;

class PickerAccessibilityController
{
  final NumberPicker picker;
  PickerAccessibilityProvider provider;
  
  /**
   * Only the picker and a new provider bound to it are kept.
   */
  PickerAccessibilityController(NumberPicker picker, AccessMarker marker)
  {
    this.picker = picker;
    this.provider = new PickerAccessibilityProvider(picker);
  }
}
