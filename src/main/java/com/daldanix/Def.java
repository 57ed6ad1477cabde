/*
 * Compile-time feature flags for this app build, extending the BaseDef defaults. Three flags
 * redeclare same-named BaseDef constants and hide them, so code reading them through Def sees
 * these values.
 */
package com.daldanix;

import com.daldanix.base.BaseDef;

public class Def extends BaseDef {

    public static final boolean SHOW_INVITE_SCREEN = true;

    public static final boolean OLDNAVY = false;

    public static final boolean NISSAN = false;
    public static final boolean PWN = false;

    public static final boolean ANIMATE_SPLASH = true;

    public static final boolean SHOW_SEARCH_BUTTON = true;

    public static final boolean CHANGE_ONBOARD_COLOR = true;
    public static final Integer ONBOARD_COLOR = 0;

}
