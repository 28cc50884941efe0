/*
 * Draws a radar screen made of a background image, three dots and a sweep image. The sweep is
 * rotated about its own centre by an angle that grows with wall-clock time. While the view is
 * attached, RadarAnimator calls advanceAnimation about every 15 ms, which updates angle and the
 * dot alphas and then triggers onDraw. The view sizes itself to the background drawable's
 * intrinsic size and ignores the parent's constraints. The dot arrays share indices 0 to 2.
 */
package com.telnodor.Vacuum.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.telnodor.Vacuum.R;

public class RadarView extends View {
   
   private static final String TAG = RadarView.class.getSimpleName();
   
   /**
    * Chooses between postInvalidateOnAnimation, available from Jelly Bean, and plain invalidate.
    */
   static final boolean canInvalidateOnAnimation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
   
   private Drawable backgroundDrawable;
   private Drawable rotationDrawable;
   private Drawable dotDrawable;
   
   private Point[] dotSizes;
   private Point[] dotPositions;
   /**
    * Sweep angle in degrees at which each dot lights up; index i matches dotPositions, dotSizes
    * and dotAlphas.
    */
   int[] dotAngles;
   /**
    * Per-dot alpha from 0 to 255, set to 255 when swept and lowered by 2 on each frame.
    */
   int[] dotAlphas;
   
   /**
    * Wall-clock time of the previous frame; reset on attach so time spent detached is not counted.
    */
   long lastTimeMillis;
   private int width;
   private int height;
   private int rotationPivotX;
   private int rotationPivotY;
   private int centerX;
   private int centerY;
   
   boolean running;
   /**
    * Accumulated animation time; 2000 ms make one full turn.
    */
   int elapsedMillis;
   /**
    * Current sweep angle in radians; it is converted to degrees for drawing.
    */
   float angle;
   
   private final float fullAngle;
   
   private Runnable animator;
   
   // Advances the sweep angle and lights up dots the sweep passes over, fading the others.
   static void advanceAnimation(RadarView view) {
      long currentTimeMillis = System.currentTimeMillis();
      // angle = 2π·elapsed/2000, so 500 ms gives π/2 (90°).
      view.elapsedMillis += currentTimeMillis - view.lastTimeMillis;
      view.angle = view.fullAngle * (float) view.elapsedMillis / 2000.0f;
      view.lastTimeMillis = currentTimeMillis;
      
      // Wraps to 0..359 degrees: 2600 ms gives 468°, which becomes 108°.
      int variableAngle = (int) Math.toDegrees(view.angle) % 360;
      for (int i = 0; i < 3; i++) {
         // A dot lights within a 4° window: the dot at 82 lights for 80 to 83. Otherwise alpha
         // drops 2 per frame, clamped at 0, so fading from 255 takes 128 frames, about 1.9 s at 15
         // ms each.
         if(variableAngle >= view.dotAngles[i] - 2 && variableAngle < view.dotAngles[i] + 2) {
            view.dotAlphas[i] = 255;
         } else {
            view.dotAlphas[i] -= 2;
            if(view.dotAlphas[i] < 0) {
               view.dotAlphas[i] = 0;
            }
         }
      }
   }
   
   public RadarView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.fullAngle = (float)(2.0f * Math.PI);
      // The 320 defaults are replaced by the background's intrinsic size in initResources.
      this.width = 320;
      this.height = 320;
      this.lastTimeMillis = 0;
      this.running = false;
      this.elapsedMillis = 0;
      this.angle = 0.0f;
      this.animator = new RadarAnimator(this);
      this.initResources();
   }
   
   public RadarView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.fullAngle = (float)(2.0f * Math.PI);
      this.width = 320;
      this.height = 320;
      this.lastTimeMillis = 0;
      this.running = false;
      this.elapsedMillis = 0;
      this.angle = 0.0f;
      this.animator = new RadarAnimator(this);
      this.initResources();
   }
   
   public RadarView(Context context) {
      super(context);
      this.fullAngle = (float)(2.0f * Math.PI);
      this.width = 320;
      this.height = 320;
      this.lastTimeMillis = 0;
      this.running = false;
      this.elapsedMillis = 0;
      this.angle = 0.0f;
      this.animator = new RadarAnimator(this);
      this.initResources();
   }
   
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Forces an exact size from width and height and ignores the parent's specs.
      super.onMeasure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY));
   }
   
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(this.backgroundDrawable != null) {
         this.backgroundDrawable.setBounds(0, 0, this.width, this.height);
         this.backgroundDrawable.draw(canvas);
      }
      
      // Each dot is shifted so dotPositions marks its centre: position (100,60) with size (10,10)
      // draws at (95,55). Dots are drawn after the background and before the sweep, so the sweep
      // paints over them.
      for (int i = 0; i < 3; i++) {
         canvas.save();
         canvas.translate(
               this.dotPositions[i].x - this.dotSizes[i].x / 2,
               this.dotPositions[i].y - this.dotSizes[i].y / 2);
         this.dotDrawable.setBounds(0, 0, this.dotSizes[i].x, this.dotSizes[i].y);
         this.dotDrawable.setAlpha(this.dotAlphas[i]);
         this.dotDrawable.draw(canvas);
         
         canvas.restore();
      }
      
      if(this.rotationDrawable != null) {
         canvas.save();
         // Rotates about the sweep drawable's own centre, and the drawable is placed at the canvas
         // origin.
         canvas.rotate((float)Math.toDegrees(this.angle), this.rotationPivotX, this.rotationPivotY);
         this.rotationDrawable.setBounds(0, 0, this.rotationDrawable.getIntrinsicWidth(), this.rotationDrawable.getIntrinsicHeight());
         this.rotationDrawable.draw(canvas);
         canvas.restore();

      }
      
   }
   
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Resetting the time keeps the first delta small; removing callbacks before posting leaves
      // only one pending animator run.
      this.lastTimeMillis = System.currentTimeMillis();
      this.running = true;
      this.removeCallbacks(this.animator);
      this.post(this.animator);
   }
   
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // With running false, RadarAnimator stops reposting; removeCallbacks drops the run already
      // queued.
      this.running = false;
      this.removeCallbacks(this.animator);
   }
   
   public boolean isOpaque() {
      // Reports the view as opaque, so views behind it are not drawn first.
      return true;
   }
   
   private void initResources() {
      Resources resources = this.getResources();
      this.backgroundDrawable = resources.getDrawable(R.drawable.radar_background);
      this.rotationDrawable = resources.getDrawable(R.drawable.radar_rotation);
      this.dotDrawable = resources.getDrawable(R.drawable.radar_dot);
      // These bounds are replaced per dot in onDraw.
      this.dotDrawable.setBounds(0, 0, this.dotDrawable.getIntrinsicWidth(), this.dotDrawable.getIntrinsicHeight());
      this.width = this.backgroundDrawable.getIntrinsicWidth();
      this.height = this.backgroundDrawable.getIntrinsicHeight();
      this.rotationPivotX = this.rotationDrawable.getIntrinsicWidth() / 2;
      this.rotationPivotY = this.rotationDrawable.getIntrinsicHeight() / 2;
      this.centerX = this.width / 2;
      this.centerY = this.height / 2;
      this.dotPositions = new Point[3];
      this.dotSizes = new Point[3];
      this.dotAngles = new int[3];
      this.dotAlphas = new int[3];
      this.dotPositions[0] = new Point(
            resources.getDimensionPixelOffset(R.dimen.radar_dot_1_x),
            resources.getDimensionPixelOffset(R.dimen.radar_dot_1_y));
      // Dots 0 and 1 are drawn at half the dot drawable's intrinsic size, dot 2 at full size.
      this.dotSizes[0] = new Point(this.dotDrawable.getIntrinsicWidth() / 2, this.dotDrawable.getIntrinsicHeight() / 2);
      this.dotAngles[0] = 235;
      this.dotPositions[1] = new Point(
            resources.getDimensionPixelOffset(R.dimen.radar_dot_2_x),
            resources.getDimensionPixelOffset(R.dimen.radar_dot_2_y));
      this.dotSizes[1] = new Point(this.dotDrawable.getIntrinsicWidth() / 2, this.dotDrawable.getIntrinsicHeight() / 2);
      this.dotAngles[1] = 82;
      this.dotPositions[2] = new Point(
            resources.getDimensionPixelOffset(R.dimen.radar_dot_3_x),
            resources.getDimensionPixelOffset(R.dimen.radar_dot_3_y));
      this.dotSizes[2] = new Point(this.dotDrawable.getIntrinsicWidth(), this.dotDrawable.getIntrinsicHeight());
      this.dotAngles[2] = 335;
   }
}
