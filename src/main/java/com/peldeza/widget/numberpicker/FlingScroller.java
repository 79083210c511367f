package com.peldeza.widget.numberpicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scroller with two modes. Mode 1 (fling) follows the precomputed spline. Mode 0 (startScroll)
 * eases over a set duration with viscousFluid or the given interpolator.
 */
public class FlingScroller
{
  private static float decelRate;
  private static float inflexion;
  private static float splineNorm;
  private static float splineStart;
  private static final float[] splineTable = new float[101];
  private static float startTension;
  private static float endTension;
  
  private Interpolator interpolator;
  private int mode;
  private int startX;
  private int startY;
  private int finalX;
  private int finalY;
  private int minX;
  private int maxX;
  private int minY;
  private int maxY;
  private int currX;
  private int currY;
  private long startTime;
  private int duration;
  private float durationReciprocal;
  private float deltaX;
  private float deltaY;
  private boolean finished = true;
  private final float physicalCoeff;
  private float deceleration;
  private float currVelocity;
  private boolean flywheel;
  
  static
  {
    startTension = 0.4F;
    endTension = 1.0F - startTension;
    // ln(0.75)/ln(0.9) is about 2.73.
    decelRate = (float)(Math.log(0.75D) / Math.log(0.9D));
    inflexion = 800.0F;
    
    // precompute the spline table by bisection
    float f3 = 0.0F;
    // For each of the 101 targets i/100, bisect for the curve parameter whose value matches within
    // 1e-5, then store 3t(1-t)+t³. f3 is not reset between targets. That works because the targets
    // rise, so the last lower bound stays below the next answer.
    for (int i = 0; i <= 100; i++)
    {
      float f1 = i / 100.0F;
      float f2 = 1.0F;
      for (;;)
      {
        float f4 = (f2 - f3) / 2.0F + f3;
        float f5 = 1.0F - f4;
        float f6 = 3.0F * f4 * f5;
        float f7 = f4 * f4 * f4;
        float f8 = f6 * (startTension * f5 + endTension * f4) + f7;
        if (Math.abs(f8 - f1) < 1.0E-005D)
        {
          splineTable[i] = (f6 + f7);
          break;
        }
        if (f8 > f1) {
          f2 = f4;
        } else {
          f3 = f4;
        }
      }
    }
    
    // Forced to exactly 1 so interpolation at the end reaches the final position.
    splineTable[100] = 1.0F;
    splineStart = 8.0F;
    splineNorm = 1.0F;
    // viscousFluid multiplies by splineNorm, so it must be 1 before this call. Afterwards
    // viscousFluid(1) returns 1.
    splineNorm = 1.0F / viscousFluid(1.0F);
  }
  
  public FlingScroller(Context context, Interpolator interpolator, boolean flywheel)
  {
    this.interpolator = interpolator;
    this.physicalCoeff = (160.0F * context.getResources().getDisplayMetrics().density);
    this.deceleration = (386.0878F * this.physicalCoeff * ViewConfiguration.getScrollFriction());
    this.flywheel = flywheel;
  }
  
  /**
   * Maps 0..1 onto 0..1. Below input 1/8 it is an exponential ramp. Above that it approaches 1
   * from e^-1, and both branches give e^-1 at the joint.
   */
  static float viscousFluid(float input)
  {
    float f1 = input * splineStart;
    float f2;
    if (f1 < 1.0F) {
      f2 = f1 - (1.0F - (float)Math.exp(-f1));
    } else {
      f2 = (1.0F - (float)Math.exp(1.0F - f1)) * 0.63212055F + 0.36787945F;
    }
    return f2 * splineNorm;
  }
  
  public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
  {
    if ((this.flywheel) && (!this.finished))
    {
      // keep the momentum of a running fling in the same direction
      float f1 = this.currVelocity - this.deceleration * (int)(AnimationUtils.currentAnimationTimeMillis() - this.startTime) / 2000.0F;
      float f2 = this.finalX - this.startX;
      float f3 = this.finalY - this.startY;
      float f4 = (float)Math.sqrt(f2 * f2 + f3 * f3);
      float f5 = f1 * (f2 / f4);
      float f6 = f1 * (f3 / f4);
      if (Math.signum((float)velocityX) == Math.signum(f5))
      {
        if (Math.signum((float)velocityY) == Math.signum(f6))
        {
          velocityX = (int)(velocityX + f5);
          velocityY = (int)(velocityY + f6);
        }
      }
    }
    this.mode = 1;
    this.finished = false;
    // Worked example for speed 2000: 0.4*2000/800 = 1 and ln 1 = 0, so duration is 1000 ms and
    // distance is 800 px. Zero speed gives log of 0 = -infinity, so duration and distance both
    // become 0.
    float f7 = (float)Math.sqrt(velocityY * velocityY + velocityX * velocityX);
    this.currVelocity = f7;
    double d1 = Math.log(startTension * f7 / inflexion);
    this.duration = ((int)(1000.0D * Math.exp(d1 / (decelRate - 1.0D))));
    this.startTime = AnimationUtils.currentAnimationTimeMillis();
    this.startX = startX;
    this.startY = startY;
    // Direction components. Zero speed falls back to 1 on both axes, which is harmless because the
    // distance is then 0.
    float f8 = f7 == 0.0F ? 1.0F : velocityX / f7;
    float f9 = f7 != 0.0F ? velocityY / f7 : 1.0F;
    double d2 = inflexion;
    float f10 = decelRate;
    int totalDistance = (int)(d2 * Math.exp(d1 * (f10 / (f10 - 1.0D))));
    this.minX = minX;
    this.maxX = maxX;
    this.minY = minY;
    this.maxY = maxY;
    float distance = totalDistance;
    // Final positions are clamped to the given bounds. computeScrollOffset clamps each step the
    // same way.
    this.finalX = (startX + Math.round(f8 * distance));
    this.finalX = Math.min(this.finalX, this.maxX);
    this.finalX = Math.max(this.finalX, this.minX);
    this.finalY = (startY + Math.round(distance * f9));
    this.finalY = Math.min(this.finalY, this.maxY);
    this.finalY = Math.max(this.finalY, this.minY);
  }
  
  /**
   * Returns false only once finished. The call that completes the scroll still returns true.
   */
  public boolean computeScrollOffset()
  {
    if (this.finished) {
      return false;
    }
    int i = (int)(AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    if (i < this.duration)
    {
      float f2;
      switch (this.mode)
      {
      case 0: 
        float f1 = i * this.durationReciprocal;
        if (this.interpolator == null) {
          f2 = viscousFluid(f1);
        } else {
          f2 = this.interpolator.getInterpolation(f1);
        }
        this.currX = (this.startX + Math.round(this.deltaX * f2));
        this.currY = (this.startY + Math.round(f2 * this.deltaY));
        return true;
      case 1: 
        break;
      default: 
        return true;
      }
      // i < duration keeps j at 99 or below, so j+1 stays inside the 101-entry table.
      float f3 = (float)i / this.duration;
      int j = (int)(100.0F * f3);
      float f4 = j / 100.0F;
      float f5 = (j + 1) / 100.0F;
      float f6 = splineTable[j];
      f2 = f6 + (f3 - f4) / (f5 - f4) * (splineTable[(j + 1)] - f6);
      this.currX = (this.startX + Math.round(f2 * (this.finalX - this.startX)));
      this.currX = Math.min(this.currX, this.maxX);
      this.currX = Math.max(this.currX, this.minX);
      this.currY = (this.startY + Math.round(f2 * (this.finalY - this.startY)));
      this.currY = Math.min(this.currY, this.maxY);
      this.currY = Math.max(this.currY, this.minY);
      // Can end before the duration when clamping has already pinned both coordinates at the final
      // position.
      if ((this.currX == this.finalX) && (this.currY == this.finalY)) {
        this.finished = true;
      }
      return true;
    }
    // Past the duration, the scroll always snaps to the final position.
    this.currX = this.finalX;
    this.currY = this.finalY;
    this.finished = true;
    return true;
  }
  
  public final int getCurrY()
  {
    return this.currY;
  }
  
  public final int getFinalY()
  {
    return this.finalY;
  }
  
  public final int getStartY()
  {
    return this.startY;
  }
  
  public final boolean isFinished()
  {
    return this.finished;
  }
  
  /**
   * Changes only the flag. The current position is not moved to the final one.
   */
  public final void setFinished(boolean finished)
  {
    this.finished = finished;
  }
  
  /**
   * A duration of 0 never reaches the eased branch, because elapsed time is never below 0. The
   * first computeScrollOffset therefore snaps to the final position.
   */
  public void startScroll(int startX, int startY, int dx, int dy, int duration)
  {
    this.mode = 0;
    this.finished = false;
    this.duration = duration;
    this.startTime = AnimationUtils.currentAnimationTimeMillis();
    this.startX = startX;
    this.startY = startY;
    this.finalX = (startX + dx);
    this.finalY = (startY + dy);
    this.deltaX = dx;
    this.deltaY = dy;
    this.durationReciprocal = (1.0F / this.duration);
  }
}
