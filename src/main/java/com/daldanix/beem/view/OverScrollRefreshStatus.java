/*
 * Refresh states held by the list; under TAP_TO_REFRESH, overScrollBy stops updating the
 * deflection.
 */
package com.daldanix.beem.view;

public enum OverScrollRefreshStatus {
    PULL_TO_REFRESH,
    TAP_TO_REFRESH,
    RELEASE_TO_REFRESH
}
