/*
 * Drives a pressed highlight through the picker's message queue. startDelayed and startImmediate
 * each call reset, which drops pending posts and clears a shown highlight. They then set state and
 * button and post this runnable for run() to act on. A delayed press lights the button after the
 * tap timeout, and an immediate press lights it at once and turns it off after the pressed-state
 * duration.
 */
package com.peldeza.widget.numberpicker;

import android.view.ViewConfiguration;

/**
 * Shows the pressed highlight of the picker's top or bottom button by posting itself to the
 * picker. The state field picks what run() does, and the button field picks which button.
 */
class PressedStateHelper
  implements Runnable
{
  final NumberPicker picker;
  // 1 = bottom button, 2 = top button
  private int button;
  // 0 = idle, 1 = delayed press, 2 = immediate press
  private int state;
  
  PressedStateHelper(NumberPicker picker)
  {
    this.picker = picker;
  }
  
  public void reset()
  {
    this.state = 0;
    this.button = 0;
    // Removing pending posts first means a post made for the previous press can't fire with the
    // new state.
    this.picker.removeCallbacks(this);
    if (this.picker.bottomButtonPressed) {
      this.picker.bottomButtonPressed = false;
      // Invalidates only the bottom button's strip, from bottomButtonTop down to the picker's
      // bottom.
      this.picker.invalidate(0, this.picker.bottomButtonTop, this.picker.getRight(), this.picker.getBottom());
    }
    if (this.picker.topButtonPressed) {
      this.picker.topButtonPressed = false;
      this.picker.invalidate(0, 0, this.picker.getRight(), this.picker.topButtonBottom);
    }
  }
  
  @Override
  public void run()
  {
    switch (this.state)
    {
    case 1: 
      switch (this.button)
      {
      case 1: 
        this.picker.bottomButtonPressed = true;
        this.picker.invalidate(0, this.picker.bottomButtonTop, this.picker.getRight(), this.picker.getBottom());
        break;
      case 2: 
        this.picker.topButtonPressed = true;
        this.picker.invalidate(0, 0, this.picker.getRight(), this.picker.topButtonBottom);
        break;
      }
      break;
    case 2: 
      switch (this.button)
      {
      case 1: 
        // Reposts only when turning the highlight on, so the second run turns it off and does not
        // post again.
        if (!this.picker.bottomButtonPressed) {
          this.picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
        }
        this.picker.bottomButtonPressed = !this.picker.bottomButtonPressed;
        this.picker.invalidate(0, this.picker.bottomButtonTop, this.picker.getRight(), this.picker.getBottom());
        break;
      case 2: 
        if (!this.picker.topButtonPressed) {
          this.picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
        }
        this.picker.topButtonPressed = !this.picker.topButtonPressed;
        this.picker.invalidate(0, 0, this.picker.getRight(), this.picker.topButtonBottom);
        break;
      }
      break;
    }
  }
  
  public void startDelayed(int button)
  {
    reset();
    this.state = 1;
    this.button = button;
    this.picker.postDelayed(this, ViewConfiguration.getTapTimeout());
  }
  
  public void startImmediate(int button)
  {
    reset();
    this.state = 2;
    this.button = button;
    this.picker.post(this);
  }
}
