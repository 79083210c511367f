/*
 * Draws a three-row number wheel around a centered EditText and turns touch, fling, typing and
 * accessibility input into changes of one int value kept between a minimum and a maximum. Every
 * gesture is taken at its down in onInterceptTouchEvent and handled in onTouchEvent, which scrolls
 * the wheel directly, starts a fling, or treats a short tap as a one-step change or a request to
 * type. The two FlingScroller instances are stepped frame by frame through ScrollStepper and
 * stepScroll, which feed pixel deltas to scrollBy. scrollBy shifts selectorIndices and commits
 * each number crossing the middle through setValueInternal. PressedStateHelper and
 * PickerAccessibilityProvider reach back into the package-private button fields and
 * changeValueByOne, and the wheel geometry is only set once onLayout runs with changed true.
 */
package com.peldeza.widget.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A wheel of three numbers with the chosen one in the middle. A tap on the top or bottom part
 * picks the number before or after it, a drag or a fling turns the wheel, and a tap on the middle
 * opens the number for typing. Its views are built in code.
 */
public class NumberPicker extends LinearLayout
{
  /**
   * This count sizes selectorIndices, and setMinValue and setMaxValue also compare the range
   * against it to decide wrapping: 0..9 gives 9 > 3 and wraps, while 0..3 gives 3 > 3 and does
   * not.
   */
  private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;
  private static final int SELECTOR_MIDDLE_ITEM_INDEX = 1;
  /**
   * Both durations are in milliseconds: a one-step move from changeValueByOne takes 300, and the
   * snap onto a number after a drag or fling takes 800.
   */
  private static final int SNAP_SCROLL_DURATION = 300;
  private static final int SELECTOR_ADJUSTMENT_DURATION_MILLIS = 800;
  /**
   * The platform's maximum fling velocity is divided by this, so a fling turns the wheel at most
   * an eighth as fast as the platform limit allows.
   */
  private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 8;
  // scroll states
  private static final int SCROLL_STATE_IDLE = 0;
  /**
   * TOUCH_SCROLL is entered only once the finger passes touch slop, and FLING lasts from a fast
   * release until flingScroller ends in stepScroll.
   */
  private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
  private static final int SCROLL_STATE_FLING = 2;

  /** The middle number, shown for typing. */
  final EditText inputText;
  // The top button is the area above the selection dividers, the bottom button the area below.
  boolean topButtonPressed;
  boolean bottomButtonPressed;
  /**
   * These are the outer edges of the two dividers, set in onLayout and read by onDraw, the touch
   * code and PressedStateHelper.
   */
  int topButtonBottom;
  int bottomButtonTop;

  private int minValue;
  private int maxValue;
  private int value;
  private boolean wrapSelectorWheel;
  /**
   * The numbers of the three rows, top to bottom, with the value in the middle; without wrapping
   * they may fall below min or above max, and onDraw leaves those rows blank.
   */
  private final int[] selectorIndices = new int[SELECTOR_WHEEL_ITEM_COUNT];

  private final Paint selectorWheelPaint;
  private final Paint dividerPaint;
  private final Paint pressedPaint;
  /**
   * Text size in pixels, copied from the EditText so the wheel rows match the typed number.
   */
  private final int textSize;
  private final int selectionDividerHeight;
  private final int selectionDividersDistance;
  private final int defaultWidth;
  private final int defaultHeight;
  /**
   * selectorTextGapHeight is the free space per row, and selectorElementHeight is textSize plus
   * that gap, the distance between the baselines of neighboring rows.
   */
  private int selectorTextGapHeight;
  private int selectorElementHeight;
  /**
   * initialScrollOffset is the top row's baseline when the wheel rests on a whole number;
   * currentScrollOffset is that baseline now, and their difference is how far the wheel is turned.
   */
  private int initialScrollOffset;
  private int currentScrollOffset;

  /**
   * flingScroller drives flings and one-step moves, adjustScroller the snap onto a number;
   * stepScroll serves flingScroller first.
   */
  private final FlingScroller flingScroller;
  private final FlingScroller adjustScroller;
  private final Runnable scrollStepper = new ScrollStepper();
  /**
   * The last Y read from the running scroller; 0 means none yet, so stepScroll then takes the
   * scroller's start Y instead, and every scroll start resets it to 0.
   */
  private int previousScrollerY;
  private final PressedStateHelper pressedStateHelper;
  private SelectionRunnable selectionRunnable;
  private PickerAccessibilityController accessibilityController;

  private VelocityTracker velocityTracker;
  private final int touchSlop;
  private final int minimumFlingVelocity;
  private final int maximumFlingVelocity;
  /**
   * lastDownEventY stays fixed at the down to measure slop, while lastDownOrMoveEventY follows
   * each move to give per-event deltas.
   */
  private float lastDownEventY;
  private float lastDownOrMoveEventY;
  /**
   * Set only when the down lands between the dividers while no scroll is running.
   */
  private boolean performClickOnTap;
  private int scrollState = SCROLL_STATE_IDLE;

  public NumberPicker(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(VERTICAL);
    // LinearLayout does not draw by itself; the wheel is drawn in onDraw.
    setWillNotDraw(false);

    float density = getResources().getDisplayMetrics().density;
    // Example at density 2.0: 2 * 2 + 0.5 = 4.5 truncates to a 4 px divider, the distance becomes
    // 96 px and the default size 128 by 360 px; the added 0.5 rounds to nearest instead of down.
    this.selectionDividerHeight = (int)(2 * density + 0.5F);
    this.selectionDividersDistance = (int)(48 * density + 0.5F);
    this.defaultWidth = (int)(64 * density + 0.5F);
    this.defaultHeight = (int)(180 * density + 0.5F);

    InputTextListener listener = new InputTextListener();
    this.inputText = new EditText(context);
    this.inputText.setGravity(Gravity.CENTER);
    this.inputText.setSingleLine(true);
    this.inputText.setBackground(null);
    this.inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    this.inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
    this.inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // One listener serves as filter, watcher, focus listener and editor action listener;
    // setFilters replaces the filter list with just this one.
    this.inputText.setFilters(new InputFilter[] { listener });
    this.inputText.addTextChangedListener(listener);
    this.inputText.setOnFocusChangeListener(listener);
    this.inputText.setOnEditorActionListener(listener);
    addView(this.inputText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    // Read after setTextSize, so it holds the 18sp size in pixels.
    this.textSize = (int)this.inputText.getTextSize();
    this.selectorWheelPaint = new Paint();
    this.selectorWheelPaint.setAntiAlias(true);
    this.selectorWheelPaint.setTextAlign(Paint.Align.CENTER);
    this.selectorWheelPaint.setTextSize(this.textSize);
    this.selectorWheelPaint.setTypeface(this.inputText.getTypeface());
    // The wheel text takes the EditText's enabled-state color, or white when the color list has no
    // match for that state.
    this.selectorWheelPaint.setColor(this.inputText.getTextColors().getColorForState(ENABLED_STATE_SET, Color.WHITE));
    this.dividerPaint = new Paint();
    this.dividerPaint.setColor(this.selectorWheelPaint.getColor());
    this.pressedPaint = new Paint();
    this.pressedPaint.setColor(0x40888888);

    ViewConfiguration configuration = ViewConfiguration.get(context);
    this.touchSlop = configuration.getScaledTouchSlop();
    this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    this.maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity() / SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

    // The adjust scroller's decelerate interpolator with factor 2.5 makes a snap slow down as it
    // lands.
    this.flingScroller = new FlingScroller(context, null, true);
    this.adjustScroller = new FlingScroller(context, new DecelerateInterpolator(2.5F), true);
    this.pressedStateHelper = new PressedStateHelper(this);

    // Shows the starting value, 0, as min and max also start at 0.
    updateInputTextView();
  }

  /**
   * The current value.
   */
  public int getValue()
  {
    return this.value;
  }

  /**
   * Going through setValueInternal means an out-of-range value is wrapped or clamped and an equal
   * one changes nothing.
   */
  public void setValue(int value)
  {
    setValueInternal(value);
  }

  public void setMinValue(int minValue)
  {
    if (this.minValue == minValue) {
      return;
    }
    this.minValue = minValue;
    // A minimum raised above the value pulls the value up to it; for example, min 5 with value 2
    // makes the value 5.
    if (this.minValue > this.value) {
      this.value = this.minValue;
    }
    // The wrap flag is recomputed from the new range on each change, before the rows are rebuilt
    // from it.
    this.wrapSelectorWheel = this.maxValue - this.minValue > this.selectorIndices.length;
    initializeSelectorWheelIndices();
    updateInputTextView();
    invalidate();
  }

  public void setMaxValue(int maxValue)
  {
    if (this.maxValue == maxValue) {
      return;
    }
    this.maxValue = maxValue;
    // A maximum lowered below the value pulls the value down to it.
    if (this.maxValue < this.value) {
      this.value = this.maxValue;
    }
    this.wrapSelectorWheel = this.maxValue - this.minValue > this.selectorIndices.length;
    initializeSelectorWheelIndices();
    updateInputTextView();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // resolveSize keeps the default size unless the spec demands otherwise, and passing the result
    // as EXACTLY makes LinearLayout measure the input text against the final size.
    int width = resolveSize(this.defaultWidth, widthMeasureSpec);
    int height = resolveSize(this.defaultHeight, heightMeasureSpec);
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // The input text sits in the middle of the wheel.
    int inputWidth = this.inputText.getMeasuredWidth();
    int inputHeight = this.inputText.getMeasuredHeight();
    // The input text is centered both ways, replacing LinearLayout's vertical stacking.
    int inputLeft = (getMeasuredWidth() - inputWidth) / 2;
    int inputTop = (getMeasuredHeight() - inputHeight) / 2;
    this.inputText.layout(inputLeft, inputTop, inputLeft + inputWidth, inputTop + inputHeight);
    // Row heights and button bounds depend on the height and the input text's baseline, so they
    // are recomputed only when the bounds change.
    if (changed)
    {
      initializeSelectorWheel();
      // Example with height 360, distance 96 and divider 4: (360 - 96) / 2 - 4 = 128, and 128 + 8
      // + 96 = 232, so the dividers cover 128..132 and 228..232 with 96 px between them.
      this.topButtonBottom = (getHeight() - this.selectionDividersDistance) / 2 - this.selectionDividerHeight;
      this.bottomButtonTop = this.topButtonBottom + 2 * this.selectionDividerHeight + this.selectionDividersDistance;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Only the down is intercepted; returning true there makes this view the target, so the rest
    // of the gesture reaches onTouchEvent directly.
    if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return false;
    }
    removeAllCallbacks();
    // Hiding the input text lets the wheel draw the middle number again, and the resulting focus
    // loss takes any typed number before the wheel moves.
    hideSoftInput();
    this.lastDownOrMoveEventY = this.lastDownEventY = event.getY();
    this.performClickOnTap = false;
    // the pressed highlight of the button under the finger, shown after the tap timeout
    if (this.lastDownEventY < this.topButtonBottom)
    {
      // The highlight is started only when idle, so a touch that stops a fling lights no button.
      if (this.scrollState == SCROLL_STATE_IDLE) {
        this.pressedStateHelper.startDelayed(2);
      }
    }
    else if (this.lastDownEventY > this.bottomButtonTop)
    {
      if (this.scrollState == SCROLL_STATE_IDLE) {
        this.pressedStateHelper.startDelayed(1);
      }
    }
    // Keeps parents such as scroll containers from taking over the drag.
    getParent().requestDisallowInterceptTouchEvent(true);
    // a touch stops a running fling or adjustment where it is
    if (!this.flingScroller.isFinished())
    {
      this.flingScroller.setFinished(true);
      this.adjustScroller.setFinished(true);
      this.scrollState = SCROLL_STATE_IDLE;
    }
    else if (!this.adjustScroller.isFinished())
    {
      this.flingScroller.setFinished(true);
      this.adjustScroller.setFinished(true);
    }
    else if (this.lastDownEventY >= this.topButtonBottom && this.lastDownEventY <= this.bottomButtonTop)
    {
      // A tap in the middle opens typing only when this touch interrupted no scroll.
      this.performClickOnTap = true;
    }
    return true;
  }

  /**
   * Gets every event after the down that onInterceptTouchEvent took.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // A tracker is obtained on the first event of each gesture and recycled at up or cancel.
    if (this.velocityTracker == null) {
      this.velocityTracker = VelocityTracker.obtain();
    }
    this.velocityTracker.addMovement(event);
    switch (event.getActionMasked())
    {
    case MotionEvent.ACTION_MOVE:
      float currentMoveY = event.getY();
      if (this.scrollState != SCROLL_STATE_TOUCH_SCROLL)
      {
        // Moves within touchSlop of the down do not turn the wheel, and the first move past it
        // only switches state, so the slop distance itself is never scrolled.
        int deltaDownY = (int)Math.abs(currentMoveY - this.lastDownEventY);
        if (deltaDownY > this.touchSlop)
        {
          removeAllCallbacks();
          this.scrollState = SCROLL_STATE_TOUCH_SCROLL;
        }
      }
      else
      {
        // The delta since the last event; a positive one, the finger going down, brings in smaller
        // numbers through scrollBy.
        scrollBy(0, (int)(currentMoveY - this.lastDownOrMoveEventY));
        invalidate();
      }
      this.lastDownOrMoveEventY = currentMoveY;
      break;
    case MotionEvent.ACTION_UP:
      this.pressedStateHelper.reset();
      // Velocity in pixels per second, capped at the reduced maximum, with the sign of the
      // finger's direction.
      this.velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
      int initialVelocity = (int)this.velocityTracker.getYVelocity();
      if (Math.abs(initialVelocity) > this.minimumFlingVelocity)
      {
        fling(initialVelocity);
        this.scrollState = SCROLL_STATE_FLING;
      }
      else
      {
        int eventY = (int)event.getY();
        int deltaMoveY = (int)Math.abs(eventY - this.lastDownEventY);
        // A release within slop is a middle tap when the down was between the dividers, or a step
        // when it ends in the top or bottom area; anything else snaps the wheel onto the nearest
        // number.
        if (deltaMoveY <= this.touchSlop && this.performClickOnTap)
        {
          this.performClickOnTap = false;
          performClick();
        }
        else if (deltaMoveY <= this.touchSlop && eventY < this.topButtonBottom)
        {
          // The top row holds the number below the value, so a tap there steps down; the highlight
          // flashes at once because a quick tap can end before the delayed highlight shows.
          changeValueByOne(false);
          this.pressedStateHelper.startImmediate(2);
        }
        else if (deltaMoveY <= this.touchSlop && eventY > this.bottomButtonTop)
        {
          changeValueByOne(true);
          this.pressedStateHelper.startImmediate(1);
        }
        else
        {
          ensureScrollWheelAdjusted();
        }
        this.scrollState = SCROLL_STATE_IDLE;
      }
      this.velocityTracker.recycle();
      this.velocityTracker = null;
      break;
    case MotionEvent.ACTION_CANCEL:
      removeAllCallbacks();
      // A cancelled gesture still ends with the wheel on a whole number.
      ensureScrollWheelAdjusted();
      this.scrollState = SCROLL_STATE_IDLE;
      this.velocityTracker.recycle();
      this.velocityTracker = null;
      break;
    }
    return true;
  }

  /**
   * A tap on the middle opens the number for typing, unless a click listener takes it.
   */
  @Override
  public boolean performClick()
  {
    // super.performClick returns true only when a click listener handled the click; this method
    // reports the click as handled either way.
    if (!super.performClick()) {
      showSoftInput();
    }
    return true;
  }

  /**
   * One step of a running fling or adjustment; it posts itself for the next frame until the
   * scroll ends.
   */
  private void stepScroll()
  {
    // flingScroller has priority; when both are finished nothing is posted again, so stepping
    // stops.
    FlingScroller scroller = this.flingScroller;
    if (scroller.isFinished())
    {
      scroller = this.adjustScroller;
      if (scroller.isFinished()) {
        return;
      }
    }
    scroller.computeScrollOffset();
    int currentScrollerY = scroller.getCurrY();
    // On a scroll's first step the delta is taken from the start Y; an upward fling starts at
    // Integer.MAX_VALUE, so measuring from 0 would make that first step enormous.
    if (this.previousScrollerY == 0) {
      this.previousScrollerY = scroller.getStartY();
    }
    // Only deltas reach scrollBy, so the scroller's Y never has to match the wheel's position.
    scrollBy(0, currentScrollerY - this.previousScrollerY);
    this.previousScrollerY = currentScrollerY;
    invalidate();
    if (scroller.isFinished())
    {
      if (scroller == this.flingScroller)
      {
        // a fling ends with the nearest number moved to the middle
        if (!ensureScrollWheelAdjusted()) {
          // When the wheel is already aligned no adjustment follows to refresh the text, so it is
          // refreshed here.
          updateInputTextView();
        }
        this.scrollState = SCROLL_STATE_IDLE;
      }
      else
      {
        updateInputTextView();
      }
    }
    else
    {
      postOnAnimation(this.scrollStepper);
    }
  }

  private void startScrollStepping()
  {
    // Removing before posting keeps at most one step pending, so two scrolls started in one frame
    // do not step twice per frame.
    removeCallbacks(this.scrollStepper);
    postOnAnimation(this.scrollStepper);
  }

  /**
   * Turns the wheel by y pixels; each number that passes the middle becomes the value. Without
   * wrapping the wheel stops at the minimum and the maximum.
   */
  @Override
  public void scrollBy(int x, int y)
  {
    int[] indices = this.selectorIndices;
    // Without wrapping, a move past an end is refused while the middle number is at that end, and
    // the wheel is set back on it.
    if (!this.wrapSelectorWheel && y > 0 && indices[SELECTOR_MIDDLE_ITEM_INDEX] <= this.minValue)
    {
      this.currentScrollOffset = this.initialScrollOffset;
      return;
    }
    if (!this.wrapSelectorWheel && y < 0 && indices[SELECTOR_MIDDLE_ITEM_INDEX] >= this.maxValue)
    {
      this.currentScrollOffset = this.initialScrollOffset;
      return;
    }
    this.currentScrollOffset += y;
    // Each time the turn passes the gap height one row is shifted in; with gap 84 and element 120,
    // a drag of +90 drops the offset by 120 to -30 from rest, the rows shift down, and the number
    // above becomes the value. Larger moves loop.
    while (this.currentScrollOffset - this.initialScrollOffset > this.selectorTextGapHeight)
    {
      this.currentScrollOffset -= this.selectorElementHeight;
      decrementSelectorIndices(indices);
      setValueInternal(indices[SELECTOR_MIDDLE_ITEM_INDEX]);
      // Reaching an end of the range resets the offset, so the wheel cannot be turned past the
      // last number.
      if (!this.wrapSelectorWheel && indices[SELECTOR_MIDDLE_ITEM_INDEX] <= this.minValue) {
        this.currentScrollOffset = this.initialScrollOffset;
      }
    }
    while (this.currentScrollOffset - this.initialScrollOffset < -this.selectorTextGapHeight)
    {
      this.currentScrollOffset += this.selectorElementHeight;
      incrementSelectorIndices(indices);
      setValueInternal(indices[SELECTOR_MIDDLE_ITEM_INDEX]);
      if (!this.wrapSelectorWheel && indices[SELECTOR_MIDDLE_ITEM_INDEX] >= this.maxValue) {
        this.currentScrollOffset = this.initialScrollOffset;
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    int right = getWidth();
    // The highlights are drawn first so the text and dividers appear above them.
    if (this.topButtonPressed) {
      canvas.drawRect(0, 0, right, this.topButtonBottom, this.pressedPaint);
    }
    if (this.bottomButtonPressed) {
      canvas.drawRect(0, this.bottomButtonTop, right, getHeight(), this.pressedPaint);
    }
    float x = right / 2.0F;
    // y starts at the top row's baseline, and each following row is one element height lower.
    float y = this.currentScrollOffset;
    for (int i = 0; i < this.selectorIndices.length; i++)
    {
      int index = this.selectorIndices[i];
      // The middle number is left to the input text while it is shown.
      if ((i != SELECTOR_MIDDLE_ITEM_INDEX || this.inputText.getVisibility() != VISIBLE)
          && index >= this.minValue && index <= this.maxValue) {
        canvas.drawText(String.valueOf(index), x, y, this.selectorWheelPaint);
      }
      y += this.selectorElementHeight;
    }
    // selection dividers
    int topOfTopDivider = this.topButtonBottom;
    canvas.drawRect(0, topOfTopDivider, right, topOfTopDivider + this.selectionDividerHeight, this.dividerPaint);
    int bottomOfBottomDivider = this.bottomButtonTop;
    canvas.drawRect(0, bottomOfBottomDivider - this.selectionDividerHeight, right, bottomOfBottomDivider, this.dividerPaint);
  }

  @Override
  public AccessibilityNodeProvider getAccessibilityNodeProvider()
  {
    // The controller is created on the first request and then reused.
    if (this.accessibilityController == null) {
      this.accessibilityController = new PickerAccessibilityController(this, null);
    }
    return this.accessibilityController.provider;
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    removeAllCallbacks();
    // removeAllCallbacks does not cover the scroll stepper, so it is removed here as well and a
    // posted step cannot run after detaching.
    removeCallbacks(this.scrollStepper);
  }

  /**
   * Moves the wheel by one number, animated. The value changes as the number passes the middle.
   */
  void changeValueByOne(boolean increment)
  {
    hideSoftInput();
    // A running scroll is first jumped to its end on a whole number, so the new step starts
    // aligned; adjustScroller is tried only when flingScroller needed no move.
    if (!moveToFinalScrollerPosition(this.flingScroller)) {
      moveToFinalScrollerPosition(this.adjustScroller);
    }
    this.previousScrollerY = 0;
    if (increment) {
      // A negative scroll turns the wheel up and brings in the next number, which scrollBy makes
      // the value.
      this.flingScroller.startScroll(0, 0, 0, -this.selectorElementHeight, SNAP_SCROLL_DURATION);
    } else {
      this.flingScroller.startScroll(0, 0, 0, this.selectorElementHeight, SNAP_SCROLL_DURATION);
    }
    startScrollStepping();
  }

  private void fling(int velocityY)
  {
    this.previousScrollerY = 0;
    if (velocityY > 0) {
      // Both directions fling within 0..Integer.MAX_VALUE; a downward fling starts at 0 and an
      // upward one at the top, so either has room to run, and only deltas are used.
      this.flingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
    } else {
      this.flingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
    }
    startScrollStepping();
  }

  /**
   * Ends a running scroll at once, at its final place moved to the nearest whole number.
   */
  private boolean moveToFinalScrollerPosition(FlingScroller scroller)
  {
    scroller.setFinished(true);
    int amountToScroll = scroller.getFinalY() - scroller.getCurrY();
    // Example with element 120, initial offset 60, current 60 and 100 still to go: (60 + 100) %
    // 120 = 40 and 60 - 40 = 20, so the wheel moves 120 and lands on the next number.
    int futureScrollOffset = (this.currentScrollOffset + amountToScroll) % this.selectorElementHeight;
    int overshootAdjustment = this.initialScrollOffset - futureScrollOffset;
    if (overshootAdjustment != 0)
    {
      // An adjustment of more than half a row is taken the other way, toward the nearer number.
      if (Math.abs(overshootAdjustment) > this.selectorElementHeight / 2)
      {
        if (overshootAdjustment > 0) {
          overshootAdjustment -= this.selectorElementHeight;
        } else {
          overshootAdjustment += this.selectorElementHeight;
        }
      }
      amountToScroll += overshootAdjustment;
      scrollBy(0, amountToScroll);
      return true;
    }
    return false;
  }

  /**
   * Starts moving the nearest number to the middle; false when it is there already.
   */
  private boolean ensureScrollWheelAdjusted()
  {
    // Example with element 120: an offset 70 past rest gives -70, more than half a row, so 120 is
    // added and the wheel moves 50 onward to the neighboring number instead of 70 back.
    int deltaY = this.initialScrollOffset - this.currentScrollOffset;
    if (deltaY != 0)
    {
      this.previousScrollerY = 0;
      if (Math.abs(deltaY) > this.selectorElementHeight / 2) {
        deltaY += deltaY > 0 ? -this.selectorElementHeight : this.selectorElementHeight;
      }
      this.adjustScroller.startScroll(0, 0, 0, deltaY, SELECTOR_ADJUSTMENT_DURATION_MILLIS);
      startScrollStepping();
      return true;
    }
    return false;
  }

  private void initializeSelectorWheel()
  {
    initializeSelectorWheelIndices();
    // Example with height 360 and text 36: 360 - 108 = 252 left over, 84 per row, so each row is
    // 120 tall.
    int totalTextHeight = this.selectorIndices.length * this.textSize;
    float totalTextGapHeight = getHeight() - totalTextHeight;
    this.selectorTextGapHeight = (int)(totalTextGapHeight / this.selectorIndices.length + 0.5F);
    this.selectorElementHeight = this.textSize + this.selectorTextGapHeight;
    // the middle number is drawn on the input text's baseline
    int editTextTextPosition = this.inputText.getBaseline() + this.inputText.getTop();
    // The top row's baseline sits one element height above the middle one.
    this.initialScrollOffset = editTextTextPosition - this.selectorElementHeight * SELECTOR_MIDDLE_ITEM_INDEX;
    this.currentScrollOffset = this.initialScrollOffset;
    updateInputTextView();
  }

  private void initializeSelectorWheelIndices()
  {
    for (int i = 0; i < this.selectorIndices.length; i++)
    {
      // The rows get value - 1, value and value + 1, wrapped into the range when the wheel wraps.
      int index = this.value + (i - SELECTOR_MIDDLE_ITEM_INDEX);
      if (this.wrapSelectorWheel) {
        index = getWrappedSelectorIndex(index);
      }
      this.selectorIndices[i] = index;
    }
  }

  private int getWrappedSelectorIndex(int index)
  {
    if (index > this.maxValue) {
      // Example with min 0 and max 9: 10 gives 0 + 1 % 9 - 1 = 0, and -1 gives 9 - 1 % 9 + 1 = 9,
      // so one step past either end comes in at the other.
      return this.minValue + (index - this.maxValue) % (this.maxValue - this.minValue) - 1;
    }
    if (index < this.minValue) {
      return this.maxValue - (this.minValue - index) % (this.maxValue - this.minValue) + 1;
    }
    return index;
  }

  private void incrementSelectorIndices(int[] indices)
  {
    // The rows move up one and the new bottom is the new middle plus one; wrapping over 0..9, [8,
    // 9, 0] becomes [9, 0, 1].
    System.arraycopy(indices, 1, indices, 0, indices.length - 1);
    int next = indices[indices.length - 2] + 1;
    if (this.wrapSelectorWheel && next > this.maxValue) {
      next = this.minValue;
    }
    indices[indices.length - 1] = next;
  }

  private void decrementSelectorIndices(int[] indices)
  {
    // The rows move down one and the new top is the new middle minus one; wrapping over 0..9, [0,
    // 1, 2] becomes [9, 0, 1].
    System.arraycopy(indices, 0, indices, 1, indices.length - 1);
    int previous = indices[1] - 1;
    if (this.wrapSelectorWheel && previous < this.minValue) {
      previous = this.maxValue;
    }
    indices[0] = previous;
  }

  /**
   * Sets the value, wrapped into the range when the wheel wraps and clamped to it otherwise.
   */
  private void setValueInternal(int current)
  {
    // Equality is checked before wrapping or clamping, so an equal value causes no redraw.
    if (this.value == current) {
      return;
    }
    if (this.wrapSelectorWheel) {
      current = getWrappedSelectorIndex(current);
    } else {
      // Example with range 1..3, which does not wrap: 5 becomes 3 and 0 becomes 1.
      current = Math.min(Math.max(current, this.minValue), this.maxValue);
    }
    this.value = current;
    updateInputTextView();
    initializeSelectorWheelIndices();
    invalidate();
  }

  private void updateInputTextView()
  {
    String text = String.valueOf(this.value);
    // Skipping equal text matters while typing: afterTextChanged sets the value and ends up here,
    // and setting the same text again would fire the watcher anew.
    if (!text.equals(this.inputText.getText().toString())) {
      this.inputText.setText(text);
    }
  }

  /**
   * Takes the typed number; an empty text shows the value again.
   */
  private void validateInputTextView()
  {
    String text = this.inputText.getText().toString();
    if (TextUtils.isEmpty(text)) {
      updateInputTextView();
    } else {
      // The filter admits only digits, no longer than the maximum has, so the text parses, and
      // setValueInternal then clamps or wraps it.
      setValueInternal(Integer.parseInt(text));
    }
  }

  private void showSoftInput()
  {
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Made visible before requestFocus, since an invisible view cannot take focus.
    this.inputText.setVisibility(VISIBLE);
    this.inputText.requestFocus();
    if (imm != null) {
      imm.showSoftInput(this.inputText, 0);
    }
  }

  /**
   * Hiding the focused input text takes its focus, which takes the typed number.
   */
  private void hideSoftInput()
  {
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden only when it is serving this input text.
    if (imm != null && imm.isActive(this.inputText)) {
      imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
    this.inputText.setVisibility(INVISIBLE);
  }

  private void postSetSelectionCommand(int selectionStart, int selectionEnd)
  {
    // One runnable is reused, and a pending run is removed so only the latest selection is
    // applied.
    if (this.selectionRunnable == null) {
      this.selectionRunnable = new SelectionRunnable(this);
    } else {
      removeCallbacks(this.selectionRunnable);
    }
    this.selectionRunnable.selectionStart = selectionStart;
    this.selectionRunnable.selectionEnd = selectionEnd;
    post(this.selectionRunnable);
  }

  private void removeAllCallbacks()
  {
    // Clears pending highlights and selection; the scroll stepper is left running.
    this.pressedStateHelper.reset();
    if (this.selectionRunnable != null) {
      removeCallbacks(this.selectionRunnable);
    }
  }

  private class ScrollStepper
    implements Runnable
  {
    @Override
    public void run()
    {
      stepScroll();
    }
  }

  /**
   * Typing in the input text: only digits that keep the number within the maximum's length and
   * not above it; a number in range is taken as it is typed.
   */
  private class InputTextListener
    implements InputFilter, TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener
  {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
      // The text as it would read after the edit is checked as a whole; with max 59, typing 9
      // after 5 gives 59 and passes, while 7 after 6 gives 67 and is dropped, and any chunk with a
      // non-digit is refused.
      CharSequence filtered = source.subSequence(start, end);
      if (!TextUtils.isDigitsOnly(filtered)) {
        return "";
      }
      String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());
      // Deleting all the text gives an empty result, which is allowed.
      if (result.length() == 0) {
        return filtered;
      }
      if (result.length() > String.valueOf(NumberPicker.this.maxValue).length()
          || Integer.parseInt(result) > NumberPicker.this.maxValue) {
        return "";
      }
      return filtered;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
      // Text set while unfocused is ignored; a number typed but out of range, such as 1 with min
      // 10, stays shown without changing the value until focus leaves.
      if (!NumberPicker.this.inputText.hasFocus() || s.length() == 0) {
        return;
      }
      int typed = Integer.parseInt(s.toString());
      if (typed >= NumberPicker.this.minValue && typed <= NumberPicker.this.maxValue) {
        setValueInternal(typed);
      }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
      if (hasFocus) {
        // posted, so the selection is set after the focus change has placed the cursor
        postSetSelectionCommand(0, NumberPicker.this.inputText.getText().length());
      } else {
        // Losing focus commits the typed number, or shows the value again when the text is empty.
        validateInputTextView();
      }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
      // Done commits and hides the keyboard; other actions are left to default handling.
      if (actionId == EditorInfo.IME_ACTION_DONE)
      {
        validateInputTextView();
        hideSoftInput();
        return true;
      }
      return false;
    }
  }
}
