/*
 * Shows the start_screen layout in a Transparent-styled dialog. Back key-down events that are not
 * repeats are consumed, so the first Back press does not reach the dialog's default handling.
 */
package com.lanveria.lordland.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

public class AppStartDialog extends AlertDialog {
	public AppStartDialog(Activity activity)
    {
      // The style, like the layout in onCreate, is resolved by name through AppGame.
      super(activity, AppGame.GetStyle("Transparent"));
    }


	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  setContentView(LayoutInflater.from(getContext()).inflate(AppGame.GetLayout("start_screen"), null));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	  // Held-key repeats still fall through to super.
	  if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
 		 return true;
 	  }
      return super.onKeyDown(keyCode, event);
     
    }


	public void onStart()
	{
	  super.onStart();
	}

	protected void onStop()
	{
	  super.onStop();
	}
}
