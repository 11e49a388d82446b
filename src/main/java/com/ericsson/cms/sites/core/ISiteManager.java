/*
 * Declares the reads of a site by id or by external id and the two title status updates, which
 * SiteManager carries out against the database.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingStatus;

import java.util.Collection;

public interface ISiteManager {

    Site getSite(int siteId);

    Collection<Site> getSitesByExternalId(String externalId);

    void updateDistributionStatus(Long titleId, DistributionStatus status);

    void updateTrackingStatus(int siteId, Long titleId, TrackingStatus status);
}
