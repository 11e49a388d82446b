/*
 * Distribution states, stored by name in distribution_site_title.status and read back with
 * valueOf.
 */
package com.ericsson.cms.sites.core.entities;

public enum DistributionStatus {
    PENDING, DISTRIBUTED, FAILED
}
