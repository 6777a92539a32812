/*
 * Singleton around the Play Billing client that connects, looks up four in-app products and
 * reports owned and new purchases to a PurchaseHandler. initialize or connect must run first;
 * connect builds the client on first use and otherwise restarts the connection only while
 * disconnected. After a setup result with code zero, product details are fetched asynchronously
 * through SkuDetailsListener and owned purchases are loaded synchronously. New purchases arrive
 * through onPurchasesUpdated and are passed to the latest handler.
 */
package diary.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import diary.callback.PurchaseHandler
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.tpc.diamond.lock.secret.diary.R

@SuppressLint("StaticFieldLeak")
object BillingManager : PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener {
	/**
	 * Set by initialize; reading it earlier throws, which connect guards against with
	 * isInitialized.
	 */
	lateinit var billingClient: BillingClient
	/**
	 * Overwritten by initialize, connect and launchBillingFlow, so callbacks go to the last
	 * handler passed in.
	 */
	lateinit var purchaseHandler: PurchaseHandler
	private val skuList = ArrayList<String>()
	/**
	 * Set true only by a setup result with code zero, and cleared on any other setup result, on
	 * disconnect and in initialize.
	 */
	private var connected = false

	val isConnected get() = connected
	var skuDetailsList: List<SkuDetails> = arrayListOf()
	var purchases = ArrayList<Purchase>()
		private set

	// Notifies the handler of a purchased item and acknowledges it if needed
	private fun handlePurchase(purchase: Purchase, handler: PurchaseHandler) {
		// Purchases in any other state are neither reported nor acknowledged.
		if (purchase.purchaseState == 1) {
			handler.onPurchaseHandled(purchase)

			// Acknowledging purchase if needed
			if (!purchase.isAcknowledged) {
				billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(purchase.purchaseToken)
					.build(), this@BillingManager)
			}
		}
	}

	// Queries for purchases stored in the user's google play account
	private fun queryPurchases() {
		val listResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
		listResult.purchasesList?.let { purchasesResultList ->
			purchaseHandler.onPurchasesLoaded(purchasesResultList as ArrayList<Purchase>)
			// Keeps the list for later reads through the purchases property; a null list leaves
			// the previous one in place.
			purchases = purchasesResultList
		}
	}

	// Implemented listener override methods
	override fun onPurchasesUpdated(purchaseResult: BillingResult, list: List<Purchase>?) {
		if (purchaseResult.responseCode == 0) {
			list?.forEach { purchase ->
				handlePurchase(purchase, purchaseHandler)
			}
		}
	}

	override fun onBillingSetupFinished(billingResult: BillingResult) {
		if (billingResult.responseCode == 0) {
			connected = true

			// looking up available SKUs
			val skuDetailsParams = SkuDetailsParams.newBuilder()
				.setSkusList(skuList)
				.setType("inapp")
			// Results arrive later in SkuDetailsListener, so until then getSkuPrice and
			// launchBillingFlow find nothing.
			billingClient.querySkuDetailsAsync(skuDetailsParams.build(), SkuDetailsListener)

			// Querying purchases stored in the user's google play account
			queryPurchases()
		}
		else {
			connected = false
		}
	}

	override fun onBillingServiceDisconnected() {
		connected = false
	}

	override fun onAcknowledgePurchaseResponse(acknowledgeResult: BillingResult) {
		/* Nothing to do */
	}

	fun getSkuPrice(sku: String): String? {
		// Returns null when the SKU is unknown or its details have not arrived yet.
		return skuDetailsList.firstOrNull { it.sku == sku }?.price
	}

	@JvmStatic
	fun launchBillingFlow(activity: Activity, sku: String, handler: PurchaseHandler) {
		purchaseHandler = handler
		// If no details match, no flow is launched, yet the handler has still been replaced.
		val skuDetails = skuDetailsList.firstOrNull { skuDetailsItem -> skuDetailsItem.sku == sku }
		skuDetails?.let {
			val builder = BillingFlowParams.newBuilder()

			val flowParams = builder
				.setSkuDetails(skuDetails)
				.build()
			billingClient.launchBillingFlow(activity, flowParams)
		}
	}

	@JvmStatic
	fun initialize(context: Context, handler: PurchaseHandler) {
		billingClient = BillingClient.newBuilder(context)
			.setListener(this)
			.enablePendingPurchases()
			.build()
		connected = false

		// Add sku list
		skuList.add(context.getString(R.string.inapp_finger_draw))
		skuList.add(context.getString(R.string.inapp_intruder_selfie))
		skuList.add(context.getString(R.string.inapp_pdf_export))
		skuList.add(context.getString(R.string.inapp_remove_ads))

		// Clears product details from any earlier session until the new query answers.
		skuDetailsList = arrayListOf()

		purchaseHandler = handler

		// connect
		connect(context, handler)
	}

	@JvmStatic
	fun connect(context: Context, handler: PurchaseHandler) {
		purchaseHandler = handler

		if (!::billingClient.isInitialized) {
			// in case initialization was not done yet, initialize it right now
			initialize(context, handler)
		}
		else if (!connected) {
			billingClient.startConnection(this)
		}
	}
}
