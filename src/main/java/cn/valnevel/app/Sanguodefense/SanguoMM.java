/*
 * Holds the purchase SDK singleton and its listener as static state. MMInit sets them up and MMpay
 * places an order with them, so MMInit has to run before any MMpay call.
 */
package cn.valnevel.app.Sanguodefense;

import android.util.Log;

import javax.microedition.midlet.MIDlet;

import mm.purchasesdk.Purchase;

public class SanguoMM {

    private static String appid = "YOUR_APP_ID"; //MM计费应用ID
    private static String appkey = "YOUR_APP_KEY"; //应用AppKey
    public static Purchase purchase = null;
    public static IAPListener mListener;

    public static void MMInit() {
        if (purchase == null) {
            purchase = Purchase.getInstance();
        }
        IAPHandler iapHandler = new IAPHandler(MIDlet.instance);
        mListener = new IAPListener(MIDlet.instance, iapHandler);
        purchase.setAppInfo(appid, appkey, 1);
        try {
            purchase.init(MIDlet.instance, mListener);
        } catch (Exception e) {
            Log.d("caocaocao", "purchase.init error" + e.toString());
        }
    }

    public static void MMpay(int code) {
        // Suffixes are indexed from 0, so code 0 orders appid + "01" and code 9 orders appid +
        // "10"; any code outside 0–9 throws ArrayIndexOutOfBoundsException.
        String[] paycode = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10"};
        // the full pay code is the app id followed by the item suffix
        String Paycode = appid + paycode[code];
        purchase.order(MIDlet.instance, Paycode, mListener);
    }
}
