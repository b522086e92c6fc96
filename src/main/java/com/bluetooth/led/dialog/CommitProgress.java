/*
 * Wraps a ProgressDialog that appears as soon as it is constructed: the constructor hides the soft
 * keyboard, sets a message, shows the dialog and then styles its window. The context is cast to
 * Activity throughout, so it must be an Activity, and its finishing state gates both showing and
 * dismissing. hide, hideProgress and the optional back-key listener all dismiss the same dialog
 * held in progress.
 */
package com.bluetooth.led.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bluetooth.led.R;
import com.bluetooth.led.util.ScreenUtil;

public class CommitProgress {
 
    private ProgressDialog progress;
    private Context ctx;
   
    public CommitProgress(Context ctx, String tips) {
        this.ctx = ctx;
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of whichever view holds focus, if any, so it does not cover the
        // progress dialog.
        if(((Activity)ctx).getCurrentFocus()!=null){
        	IBinder mIBinder = ((Activity)ctx).getCurrentFocus().getWindowToken();
        	if(mIBinder!=null){
        		imm.hideSoftInputFromWindow(((Activity)ctx).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        	}
        }
       
        progress = new ProgressDialog(ctx);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
       
        // Null or empty tips fall back to the string resource.
        if(TextUtils.isEmpty(tips)){
        	progress.setMessage(ctx.getString(R.string.dialog_connect_ing));
        } else {
        	progress.setMessage(tips);
        }
       
        if (progress != null && !((Activity) ctx).isFinishing()) {
        	progress.show();
        	// Window attributes are adjusted after show(). The width is four fifths of the screen,
        	// e.g. 864 px on a 1080 px screen, and dimAmount 0 leaves the content behind undimmed.
        	WindowManager.LayoutParams lp = progress.getWindow().getAttributes();
    		lp.alpha = 1.0f;
    		lp.gravity = Gravity.CENTER;
    		lp.width = ScreenUtil.getScreenWidth(ctx) * 4 / 5;
    		lp.dimAmount = 0;
    		progress.getWindow().setAttributes(lp);
        }
    }
   
    public void hide() {
        if (progress != null && !((Activity)ctx).isFinishing()) {
            progress.dismiss();
        }
    }
 
    public boolean isShowing() {
        if(progress != null){
            return progress.isShowing();
        }else{
            return false;
        }
    }
    
    public void setCancelable(boolean bool){
    	if(progress != null){
            progress.setCancelable(bool);
        }
    }
    
    public void setCanceledOnTouchOutside(boolean b){
        if(progress != null){
            progress.setCanceledOnTouchOutside(b);
        }
    }
    
    public void hideProgress(){
    	if( progress != null && !((Activity)ctx).isFinishing()){
    		Toast.makeText(ctx, "1", Toast.LENGTH_LONG).show();
    		progress.dismiss();
		}
    }
    
    /**
     * The constructor does not apply this; call it to make the back key also finish the owning
     * activity.
     */
    public void setOnKeyListener(){
    	progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode,
    				KeyEvent event) {
    			 // back key closes the progress and its activity
    			 if (keyCode == KeyEvent.KEYCODE_BACK) {
    				 if(progress != null){
						  progress.dismiss();
					  }
    		    	  if(ctx != null){
    		    		  ((Activity)ctx).finish();
    		    	  }
    		     }
    			// Returning false leaves the key unconsumed, so the dialog's normal back handling
    			// still runs.
    			return false;
    		}
    	});
    }
}
