/*
 * Default compile-time feature flags for app variants. All of them are false except
 * SHOW_ONBOARDING_PIPS, and subclasses such as Def can hide them with same-named fields.
 */
package com.daldanix.base;

public class BaseDef {

    public static final boolean HIDE_MY_NETWORKS = false;
    public static final boolean USE_NISSAN_PRODUCTION_SERVER = false;

    // SP Show pips onboarding
    public static final boolean SHOW_ONBOARDING_PIPS = true;

    public static final boolean NISSAN = false;
    public static final boolean PWN = false;
    public static final boolean OLDNAVY = false;

    // SP Fieldcore specific
    public final static boolean FIELDCORE = false;

    // SP Chanel
    public final static boolean CHANEL = false;

}
