/*
 * Bar that shows how many items were deleted, with an undo button. show fades it in and schedules
 * an auto-hide after 5 s. hide fades it out and reports a dismissal. HideRunnable drives the
 * timeout through the handler, HideAnimatorListener sets the bar GONE when the fade ends, and
 * UndoButtonListener calls the undo listener and then hides the bar. Child views are found in
 * onFinishInflate, so setUndoTankSize works only after inflation.
 */
package com.telnodor.Vacuum.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnodor.Vacuum.R;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class UndoBar extends LinearLayout {
   /**
    * Package-private so UndoButtonListener can read it; while it is null, the button does nothing.
    */
   OnUndoListener undoListener;
   
   private Handler handler;
   private Runnable hideRunnable;
   private OnUndoDismissListener dismissListener;
   
   private TextView messageView;
   private Button undoButton;
   
   public UndoBar(Context context) {
      super(context);
      this.handler = new Handler();
      this.hideRunnable = new HideRunnable(this);
   }
   
   public UndoBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.handler = new Handler();
      this.hideRunnable = new HideRunnable(this);
   }
   
   @SuppressLint("NewApi")
   public UndoBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.handler = new Handler();
      this.hideRunnable = new HideRunnable(this);
   }
   
   public void setOnUndoClickListener(OnUndoListener listener) {
      this.undoListener = listener;
   }
   
   public void setOnUndoDismissListener(OnUndoDismissListener listener) {
      this.dismissListener = listener;
   }
   
   public void setUndoTankSize(int size) {
      // Formats the undobar_deleted string with the count; messageView is null until
      // onFinishInflate.
      this.messageView.setText(this.getResources().getString(R.string.undobar_deleted, size));
   }
   
   public void onFinishInflate() {
      super.onFinishInflate();
      this.messageView = (TextView) this.findViewById(R.id.undobar_message);
      this.undoButton = (Button) this.findViewById(R.id.undobar_button);
      UndoButtonListener undoButtonCallback = new UndoButtonListener(this);
      this.undoButton.setOnClickListener(undoButtonCallback);
   }
   
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Detaching while shown counts as a dismissal and cancels the pending auto-hide.
      if (this.getVisibility() == VISIBLE) {
         handler.removeCallbacks(hideRunnable);
         if (dismissListener != null) {
            dismissListener.onDismiss();
         }
      }
   }
   
   public final void show() {
      // Restarts the 5 s timer, so each show call extends the time the bar stays visible.
      this.handler.removeCallbacks(this.hideRunnable);
      this.handler.postDelayed(this.hideRunnable, 5000L);
      this.setVisibility(VISIBLE);
      
      // Cancelling first stops a running fade-out that would set the bar GONE after it was shown
      // again. The null listener removes HideAnimatorListener from the view's animator.
      ViewPropertyAnimator.animate(this).cancel();
      ViewPropertyAnimator.animate(this).alpha(1.0F).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
   }
   
   public final boolean isShowing() {
      return this.getVisibility() == VISIBLE;
   }
   
   public final void hide() {
      // onDismiss fires at once rather than when the fade ends, and fires even if the bar was
      // already hidden.
      this.handler.removeCallbacks(this.hideRunnable);
      ViewPropertyAnimator.animate(this).cancel();
      ViewPropertyAnimator.animate(this).alpha(0.0F).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new HideAnimatorListener(this));
      if (this.dismissListener != null) {
         this.dismissListener.onDismiss();
      }
   }
}
