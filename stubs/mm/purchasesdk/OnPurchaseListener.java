/*
 * Stand-in for the MM billing SDK's listener: it cannot be had here (see README.md).
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap resultMap);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap resultMap);

	void onUnsubscribeFinish(int code);
}
