/*
 * Frame loop for the radar view: each run advances the animation, requests a redraw and reposts
 * itself 15 ms later while the view is running.
 */
package com.telnodor.Vacuum.ui.widgets;

import android.annotation.SuppressLint;

final class RadarAnimator implements Runnable {
   final RadarView radarView;
   
   RadarAnimator(RadarView radarView) {
      this.radarView = radarView;
   }
   
   @SuppressLint("NewApi")
   @Override
   public final void run() {
      RadarView.advanceAnimation(radarView);
      
      // postInvalidateOnAnimation needs API 16; older versions invalidate directly.
      if(RadarView.canInvalidateOnAnimation) {
         radarView.postInvalidateOnAnimation();
      } else {
         radarView.invalidate();
      }
      
      if(radarView.running) {
         radarView.postDelayed(this, 15L);
      }
   }
}
