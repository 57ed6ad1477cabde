package com.daldanix.base;

/**
 * Marker for what a BaseApi handler hands back; each network's model implements it.
 */
public interface BaseArticle {
}
