/*
 * Computes scroll positions over time for two motions: a scroll of fixed duration by a given
 * offset (mode 0) and a fling slowing down from a velocity (mode 1). startScroll or fling stores
 * the start time and the start and final points. Callers then poll computeScrollOffset each frame,
 * which updates currX and currY from the elapsed time. Mode 0 eases through viscousFluid or the
 * given interpolator, and mode 1 interpolates in splineTable, which the static block builds once.
 * With flywheel set, a new fling in the same direction adds the velocity left in a running one.
 */
package com.peldeza.widget.numberpicker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller
{
  /**
   * Equals ln(0.75)/ln(0.9), about 2.73; fling uses it in the exponents that turn velocity into
   * duration and distance.
   */
  private static float decelRate;
  private static float inflexion;
  private static float viscousFluidNormalize;
  private static float viscousFluidScale;
  /**
   * Entry i holds the distance fraction reached at time fraction i/100 of a fling;
   * computeScrollOffset interpolates between neighbouring entries.
   */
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
    decelRate = (float)(Math.log(0.75D) / Math.log(0.9D));
    inflexion = 800.0F;
    
    // precompute the spline table by bisection
    float low = 0.0F;
    // For each of the 101 targets i/100, bisect for the curve parameter whose value matches within
    // 1e-5, then store 3t(1-t)+t³. low is not reset between targets. That works because the targets
    // rise, so the last lower bound stays below the next answer.
    for (int i = 0; i <= 100; i++)
    {
      float target = i / 100.0F;
      float high = 1.0F;
      for (;;)
      {
        float t = (high - low) / 2.0F + low;
        float oneMinusT = 1.0F - t;
        float coef = 3.0F * t * oneMinusT;
        float tCubed = t * t * t;
        // Curve value for t, weighted by startTension and endTension; comparing it with target
        // moves high or low so the bracket keeps the answer inside.
        float curveValue = coef * (startTension * oneMinusT + endTension * t) + tCubed;
        if (Math.abs(curveValue - target) < 1.0E-005D)
        {
          splineTable[i] = (coef + tCubed);
          break;
        }
        if (curveValue > target) {
          high = t;
        } else {
          low = t;
        }
      }
    }
    
    // The bisection matches only within 1e-5, so the last entry is set to exactly 1 and
    // interpolation near the end of a fling reaches the full distance.
    splineTable[100] = 1.0F;
    viscousFluidScale = 8.0F;
    viscousFluidNormalize = 1.0F;
    // viscousFluid multiplies by viscousFluidNormalize, so it must be 1 before this call.
    // Afterwards viscousFluid(1) returns 1.
    viscousFluidNormalize = 1.0F / viscousFluid(1.0F);
  }
  
  public FlingScroller(Context context, Interpolator interpolator, boolean flywheel)
  {
    this.interpolator = interpolator;
    this.physicalCoeff = (DisplayMetrics.DENSITY_DEFAULT * context.getResources().getDisplayMetrics().density);
    // deceleration is read only by the flywheel branch of fling, to estimate how much velocity a
    // running fling has left.
    this.deceleration = (386.0878F * this.physicalCoeff * ViewConfiguration.getScrollFriction());
    this.flywheel = flywheel;
  }
  
  static float viscousFluid(float input)
  {
    // The input is scaled by 8, so an input of 1 gives x = 8. At x = 1 both branches give about
    // 0.3679, so the curve has no jump where they meet.
    float x = input * viscousFluidScale;
    float result;
    if (x < 1.0F) {
      result = x - (1.0F - (float)Math.exp(-x));
    } else {
      result = (1.0F - (float)Math.exp(1.0F - x)) * 0.63212055F + 0.36787945F;
    }
    return result * viscousFluidNormalize;
  }
  
  public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
  {
    if ((this.flywheel) && (!this.finished))
    {
      // keep the momentum of a running fling in the same direction
      float oldVelocity = this.currVelocity - this.deceleration * (int)(AnimationUtils.currentAnimationTimeMillis() - this.startTime) / 2000.0F;
      float dx = this.finalX - this.startX;
      float dy = this.finalY - this.startY;
      float hypot = (float)Math.sqrt(dx * dx + dy * dy);
      // Splits the remaining speed along the direction from the old start to the old final point.
      float oldVelocityX = oldVelocity * (dx / hypot);
      float oldVelocityY = oldVelocity * (dy / hypot);
      // The old velocity is added only when both axes keep their sign; otherwise the new fling
      // starts from its own velocity alone.
      if (Math.signum(velocityX) == Math.signum(oldVelocityX))
      {
        if (Math.signum(velocityY) == Math.signum(oldVelocityY))
        {
          velocityX = (int)(velocityX + oldVelocityX);
          velocityY = (int)(velocityY + oldVelocityY);
        }
      }
    }
    this.mode = 1;
    this.finished = false;
    float velocity = (float)Math.sqrt(velocityY * velocityY + velocityX * velocityX);
    this.currVelocity = velocity;
    // Example: velocity 2000 gives log(0.4*2000/800) = 0, so duration is 1000 ms and totalDistance
    // is 800.
    double logScaledVelocity = Math.log(startTension * velocity / inflexion);
    this.duration = ((int)(1000.0D * Math.exp(logScaledVelocity / (decelRate - 1.0D))));
    this.startTime = AnimationUtils.currentAnimationTimeMillis();
    this.startX = startX;
    this.startY = startY;
    // Zero velocity gives log of 0, so duration is 0 and distance is 0; the coefficient 1 only
    // avoids dividing by zero, and the next computeScrollOffset snaps to the final point.
    float coeffX = velocity == 0.0F ? 1.0F : velocityX / velocity;
    float coeffY = velocity != 0.0F ? velocityY / velocity : 1.0F;
    int totalDistance = (int)(inflexion * Math.exp(logScaledVelocity * (decelRate / (decelRate - 1.0D))));
    this.minX = minX;
    this.maxX = maxX;
    this.minY = minY;
    this.maxY = maxY;
    float distance = totalDistance;
    // The final point is clamped to the bounds, so a fling toward an edge stops there while the
    // spline still spans the full duration computed above.
    this.finalX = (startX + Math.round(coeffX * distance));
    this.finalX = Math.min(this.finalX, this.maxX);
    this.finalX = Math.max(this.finalX, this.minX);
    this.finalY = (startY + Math.round(distance * coeffY));
    this.finalY = Math.min(this.finalY, this.maxY);
    this.finalY = Math.max(this.finalY, this.minY);
  }
  
  public boolean computeScrollOffset()
  {
    if (this.finished) {
      return false;
    }
    int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    if (timePassed < this.duration)
    {
      float distanceFraction;
      switch (this.mode)
      {
      case 0: 
        float scrollProgress = timePassed * this.durationReciprocal;
        if (this.interpolator == null) {
          distanceFraction = viscousFluid(scrollProgress);
        } else {
          distanceFraction = this.interpolator.getInterpolation(scrollProgress);
        }
        this.currX = (this.startX + Math.round(this.deltaX * distanceFraction));
        this.currY = (this.startY + Math.round(distanceFraction * this.deltaY));
        return true;
      case 1: 
        break;
      // startScroll and fling set only modes 0 and 1, so this branch leaves the position
      // unchanged.
      default: 
        return true;
      }
      // timePassed < duration keeps index at 99 or below, so index+1 stays inside the 101-entry
      // table.
      float flingProgress = (float)timePassed / this.duration;
      int index = (int)(100.0F * flingProgress);
      float sampleStart = index / 100.0F;
      float sampleEnd = (index + 1) / 100.0F;
      float distanceAtStart = splineTable[index];
      // Linear interpolation between neighbouring entries: progress 0.255 gives index 25 and lands
      // halfway from splineTable[25] to splineTable[26].
      distanceFraction = distanceAtStart + (flingProgress - sampleStart) / (sampleEnd - sampleStart) * (splineTable[(index + 1)] - distanceAtStart);
      this.currX = (this.startX + Math.round(distanceFraction * (this.finalX - this.startX)));
      this.currX = Math.min(this.currX, this.maxX);
      this.currX = Math.max(this.currX, this.minX);
      this.currY = (this.startY + Math.round(distanceFraction * (this.finalY - this.startY)));
      this.currY = Math.min(this.currY, this.maxY);
      this.currY = Math.max(this.currY, this.minY);
      // Rounding can reach the final point before the duration ends; the scroll is then marked
      // finished early.
      if ((this.currX == this.finalX) && (this.currY == this.finalY)) {
        this.finished = true;
      }
      return true;
    }
    // Past the duration, or with duration 0, the position snaps to the end; this call still
    // returns true, and only the next one returns false.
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
  
  public final void setFinished(boolean finished)
  {
    this.finished = finished;
  }
  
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
    // With duration 0 this is infinite but never used, because computeScrollOffset skips
    // interpolation when timePassed is not below duration.
    this.durationReciprocal = (1.0F / this.duration);
  }
}
