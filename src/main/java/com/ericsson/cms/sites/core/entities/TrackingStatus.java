/*
 * Tracking states, written by name to tracking_site_title.status through updateTrackingStatus.
 */
package com.ericsson.cms.sites.core.entities;

public enum TrackingStatus {
    PENDING, DEPLOYED, FAILED
}
