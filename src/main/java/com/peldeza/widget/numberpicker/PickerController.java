package com.peldeza.widget.numberpicker;

class PickerController
{
  final NumberPicker picker;
  PickerHelper helper;
  
  /**
   * Only the picker and a new helper bound to it are kept.
   */
  PickerController(NumberPicker picker, AccessMarker marker)
  {
    this.picker = picker;
    this.helper = new PickerHelper(picker);
  }
}
