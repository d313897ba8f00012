/*
 * Shows the text of each message that carries an object as a long toast; a message whose obj is
 * null shows nothing.
 */
package cn.valnevel.app.Sanguodefense;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the text that the billing listener sends it.
 */
public class IAPHandler extends Handler {

	private Context context;

	public IAPHandler(Context context) {
		// The main looper runs handleMessage on the UI thread, where toasts are made, even when
		// another thread sends the message.
		super(Looper.getMainLooper());
		this.context = context;
	}

	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
