/*
 * Reacts to any broadcast it receives by calling Change_Clipboard.start with the receiving
 * context.
 */
package tk2013.useful_clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class receiver_power extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
    	Change_Clipboard.start(context);
    	
	}

}
