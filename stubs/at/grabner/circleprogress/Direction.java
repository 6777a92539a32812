// Stand-in for Circle-Progress-View's Direction (at.grabner.circleprogress, not served): the way
// CircleProgressView's bar grows from the top.
package at.grabner.circleprogress;

/**
 * The library also has CCW.
 */
public enum Direction {
    CW
}
