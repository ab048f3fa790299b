/*
 * Shows a modal alert that cannot be cancelled; its one confirm button finishes the activity and
 * ends the process. After showing the dialog, showDialog enters Looper.loop() on the calling
 * thread, so it does not return while that thread keeps dispatching messages, and a
 * RuntimeException that ends the loop is swallowed.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CustomDialog {
	Activity mContext;
	String mMsg;
	Handler mHandler;
	public CustomDialog(Activity context, String msg) {
		mContext = context;
		mMsg = msg;
	}
	
	public void showDialog() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

			}

		};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Back presses and outside touches cannot dismiss the dialog, so the button is the only
        // way out.
        builder.setCancelable(false);
        
        builder.setMessage(mMsg);
        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialogInterface, int paramInt) {
            	mContext.finish();
            	// finish alone would leave the process running; System.exit(0) ends it at once.
            	System.exit(0);
            }
        });
        
        builder.create().show();
        
        try {
            Looper.loop();
		} catch (RuntimeException e) {
		}
        
        
    }
	
}
