/*
 * Same states, but centering moves the venues list instead.
 */
package com.daldanix.beem.view;

public enum BeemItLocationActionStatus {
    HIDE_GALLERY,
    SHOW_GALLERY,
    SHOW_FULL_GALLERY,
    MOVE_VENUES_LIST_TO_CENTER,
    NONE,
    MANUAL_MOVE
}
