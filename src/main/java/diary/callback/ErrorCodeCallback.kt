/*
 * Single-method listener that reports an integer error code to its implementer.
 */
package diary.callback

interface ErrorCodeCallback {
	fun onErrorCode(errorCode: Int)
}
