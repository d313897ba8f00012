/*
 * Receives the purchase SDK's callbacks and turns each status code and result map into a readable
 * status line, which is printed to standard output. Billing counts as a success on codes 102, 104
 * or 1001. A success whose map holds a TradeID key calls zPlay.pay to grant the purchase. Only the
 * init callback posts its text to the IAPHandler, as a message with what 10000, and the download
 * and apply hooks do nothing.
 */
package cn.valnevel.app.Sanguodefense;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.valnevel.app.zPlay;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener
        implements OnPurchaseListener {
    private final String TAG = "IAPListener";
    /**
     * Source of the Message objects created in every finish callback except onUnsubscribeFinish.
     */
    private IAPHandler iapHandler;

    /**
     * The context argument is not stored; only the handler is kept.
     */
    public IAPListener(Context activity, IAPHandler iapHandler) {
        this.iapHandler = iapHandler;
    }

    public void onAfterApply() {
    }

    public void onAfterDownload() {
    }

    public void onBeforeApply() {
    }

    public void onBeforeDownload() {
    }

    /**
     * Any code other than the three success codes counts as a failure, and Purchase.getReason
     * supplies the text appended after the prefix.
     */
    public void onBillingFinish(int code, HashMap resultMap) {
        Log.d("IAPListener", "billing finish, status code = " + code);
        String info = "订购结果：";
        Message message = this.iapHandler.obtainMessage(10001);
        if ((code == 102) || (code == 104) || (code == 1001)) {
            info = info + "订购成功";
            // A success with no result map prints only the prefix plus the success word and
            // returns before zPlay.pay, so nothing is granted.
            if (resultMap == null) {
                System.out.println(info);
                return;
            }
            String leftday = (String) resultMap.get("LeftDay");
            // Each field is appended only when present and not blank, e.g. LeftDay "30" adds
            // ",剩余时间 ： 30", while absent or whitespace-only values are skipped.
            if ((leftday != null) && (leftday.trim().length() != 0)) {
                info = info + ",剩余时间 ： " + leftday;
            }
            String orderID = (String) resultMap.get("OrderId");
            if ((orderID != null) && (orderID.trim().length() != 0)) {
                info = info + ",OrderID ： " + orderID;
            }
            String paycode = (String) resultMap.get("Paycode");
            if ((paycode != null) && (paycode.trim().length() != 0)) {
                info = info + ",Paycode:" + paycode;
            }
            String tradeID = (String) resultMap.get("TradeID");
            if ((tradeID != null) && (tradeID.trim().length() != 0)) {
                info = info + ",tradeID:" + tradeID;
            }
            String ordertype = (String) resultMap.get("OrderType");
            if ((ordertype != null) && (ordertype.trim().length() != 0)) {
                info = info + ",ORDERTYPE:" + ordertype;
            }
            // a trade id marks a completed purchase
            if (tradeID != null) {
                // The check is only for null, so a blank TradeID still grants the purchase even
                // though it was left out of the printed text.
                zPlay.pay();
            }

        } else {
            info = info + Purchase.getReason(code);
        }

        System.out.println(info);
    }

    public void onInitFinish(int code) {
        Log.d("IAPListener", "Init finish, status code = " + code);
        // Unlike the other callbacks, this one sends its text to the IAPHandler, carried in
        // message.obj.
        Message message = this.iapHandler.obtainMessage(10000);
        String str = "初始化结果：" + Purchase.getReason(code);
        message.obj = str;
        message.sendToTarget();
    }

    public void onQueryFinish(int code, HashMap resultMap) {
        Log.d("IAPListener", "license finish, status code = " + code);
        Message message = this.iapHandler.obtainMessage(10002);
        String info = "查询成功,该商品已购买";
        // Only code 101 means the item is already owned; the success prefix is then extended with
        // LeftDay, OrderId and Paycode under the same non-blank rule. Any other code replaces the
        // prefix with the query prefix plus the SDK reason.
        if (code == 101) {
            String leftday = (String) resultMap.get("LeftDay");
            if ((leftday != null) && (leftday.trim().length() != 0)) {
                info = info + ",剩余时间 ： " + leftday;
            }
            String orderID = (String) resultMap.get("OrderId");
            if ((orderID != null) && (orderID.trim().length() != 0)) {
                info = info + ",OrderID ： " + orderID;
            }
            String paycode = (String) resultMap.get("Paycode");
            if ((paycode != null) && (paycode.trim().length() != 0)) {
                info = info + ",Paycode:" + paycode;
            }
        } else {
            info = "查询结果：" + Purchase.getReason(code);
        }

        System.out.println(info);
    }

    /**
     * Unsubscribe results are only printed; no message is obtained or sent.
     */
    public void onUnsubscribeFinish(int code) {
        String info = "退订结果：" + Purchase.getReason(code);
        System.out.println(info);
    }
}
