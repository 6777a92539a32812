/*
 * Receives the full owned-purchase list on connection and each new purchase as handled.
 */
package diary.callback

import com.android.billingclient.api.Purchase

interface PurchaseHandler {
	fun onPurchasesLoaded(purchases: ArrayList<Purchase>)
	fun onPurchaseHandled(purchase: Purchase)
}
