package com.tandbergtv.cms.title.search.entities;

// Stand-in for the title search service's site type.
public enum SiteType {
    DISTRIBUTION_SITE, TRACKING_SITE
}
