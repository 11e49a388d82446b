/*
 * Pairs a title id with its distribution status on one site; it keeps Object's identity equality,
 * so equal pairs stay distinct in a set.
 */
package com.ericsson.cms.sites.core.entities;

public class DistributionSiteTitle {

    private Long titleId;
    private DistributionStatus status;

    public DistributionSiteTitle(Long titleId, DistributionStatus status) {
        this.titleId = titleId;
        this.status = status;
    }

    public Long getTitleId() {
        return titleId;
    }

    public DistributionStatus getStatus() {
        return status;
    }
}
