/*
 * Shows a single-message alert dialog with a close button, replacing any message dialog already
 * shown under the same tag. show stores the text in the fragment's arguments. onCreateDialog reads
 * it back and puts it into an inflated layout.
 */
package com.telnodor.Vacuum.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.telnodor.Vacuum.R;

public final class MessageDialogFragment extends DialogFragment {
   private String message;
   
   /**
    * One transaction removes any old "dialog_message" fragment, adds the step to the back stack
    * and shows the new fragment under that tag, so the tag finds at most one dialog.
    */
   public static void show(SherlockFragmentActivity activity, String message) {
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      Fragment dialog = fragmentManager.findFragmentByTag("dialog_message");
      if (dialog != null) {
         ft.remove(dialog);
      }
      ft.addToBackStack(null);
      
      // The message travels in the arguments bundle, which the framework restores when it
      // recreates the fragment.
      MessageDialogFragment fragment = new MessageDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putString("com.telnodor.Vacuum.EXTRA.MESSAGE", message);
      fragment.setArguments(bundle);
      fragment.show(ft, "dialog_message");
   }
   
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      // Arguments take precedence; savedInstanceState is consulted only when there are no
      // arguments.
      if (this.getArguments() != null) {
         if (this.getArguments().containsKey("com.telnodor.Vacuum.EXTRA.MESSAGE")) {
            this.message = this.getArguments().getString("com.telnodor.Vacuum.EXTRA.MESSAGE");
         }
      } else if (savedInstanceState != null && savedInstanceState.containsKey("saved_message")) {
         this.message = savedInstanceState.getString("saved_message");
      }
      
      // Inflated with a null root because the AlertDialog supplies the parent.
      View dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null);
      ((TextView)dialogView.findViewById(R.id.message)).setText(this.message);
      return new AlertDialog.Builder(this.getActivity()).setView(dialogView).setPositiveButton(R.string.close, new DismissClickListener(this)).create();
   }
}
