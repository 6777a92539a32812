/*
 * Stores product details in BillingManager only when the response code is zero and the list is
 * non-empty; otherwise the earlier list stays.
 */
package diary.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

object SkuDetailsListener : SkuDetailsResponseListener {
	override fun onSkuDetailsResponse(skuQueryResult: BillingResult, list: List<SkuDetails>?) {
		if (skuQueryResult.responseCode == 0 && list != null && list.isNotEmpty()) {
			BillingManager.skuDetailsList = list
		}
	}
}
