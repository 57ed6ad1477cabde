/*
 * The three categories an item can belong to: Beem, ChatterCommons and ChatterGroups.
 */
package com.daldanix.beem.model;

public enum CategoryType {
	Beem, ChatterCommons, ChatterGroups
}
