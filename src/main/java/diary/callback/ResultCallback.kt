/*
 * Single-method listener that delivers an integer result code to its implementer.
 */
package diary.callback

interface ResultCallback {
	fun onResult(code: Int)
}
