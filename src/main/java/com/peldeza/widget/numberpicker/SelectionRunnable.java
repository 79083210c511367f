/*
 * Applies selectionStart and selectionEnd to the picker's inputText when run; both fields are read
 * at run time.
 */
package com.peldeza.widget.numberpicker;

class SelectionRunnable
  implements Runnable
{
  int selectionEnd;
  int selectionStart;
  final NumberPicker picker;
  
  SelectionRunnable(NumberPicker picker)
  {
    this.picker = picker;
  }
  
  @Override
  public void run()
  {
    this.picker.inputText.setSelection(this.selectionStart, this.selectionEnd);
  }
}
