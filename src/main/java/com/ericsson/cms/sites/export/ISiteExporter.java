/*
 * An exporter made by ExportPlugin first takes the site's export parameters through setParams,
 * then writes the given titles of that site to filePath.
 */
package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;

import java.util.Map;
import java.util.Set;

public interface ISiteExporter {

    void setParams(Map<String, String> params);

    void exportTitles(DistributionSite site, Set<DistributionSiteTitle> titles, String filePath);
}
