/*
 * Move states that the list reports; the list's own code only assigns IDLE and OVERSCROLLING.
 */
package com.daldanix.beem.view;

public enum OverScrollMoveStatus {

    IDLE,
    OVERSCROLLING,
    OVERSCROLLED
}
