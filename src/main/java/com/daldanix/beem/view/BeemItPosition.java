/*
 * Where an element rests: center, bottom, top, or moving.
 */
package com.daldanix.beem.view;

public enum BeemItPosition {
    CENTER,
    BOTTOM,
    TOP,
    IN_MOTION
}
