/*
 * Single-method listener that reports a selected SKU string to its implementer.
 */
package diary.callback

interface SkuCallback {
	fun onSkuSelected(sku: String)
}
