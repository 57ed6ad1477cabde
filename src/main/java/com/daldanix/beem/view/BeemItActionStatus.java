/*
 * Gallery motion states an action can ask for, including none.
 */
package com.daldanix.beem.view;

public enum BeemItActionStatus {
    HIDE_GALLERY,
    SHOW_GALLERY,
    SHOW_FULL_GALLERY,
    MOVE_GALLERY_TO_CENTER,
    NONE,
    MANUAL_MOVE
}
