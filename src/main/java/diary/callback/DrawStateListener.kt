package diary.callback

/**
 * DrawingView tells its host when the undo, redo and delete icons must change: a stroke was
 * started, the canvas was cleared, or a stroke moved between the drawn and the undone strokes
 * (the flag is true when the list named is now empty).
 */
interface DrawStateListener {
	fun onStrokeStarted()
	fun onCanvasCleared()
	fun onUndonePathsChanged(isEmpty: Boolean)
	fun onPathsChanged(isEmpty: Boolean)
}
