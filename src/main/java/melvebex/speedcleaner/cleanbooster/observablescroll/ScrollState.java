/*
 * Three values, STOP, UP and DOWN, passed to onUpOrCancelMotionEvent when a touch gesture ends.
 */
package melvebex.speedcleaner.cleanbooster.observablescroll;

public enum ScrollState {
    STOP, UP, DOWN
}
