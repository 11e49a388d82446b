/*
 * Exports the titles of a distribution site that have the given statuses through its configured
 * plugin, to a file whose path is returned or to a given path, and lists the loaded plugins.
 */
package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.util.List;
import java.util.Set;

public interface ISiteExportManager {

    String exportTitles(int siteId, List<DistributionStatus> statuses) throws SiteExportException;

    void exportTitles(int siteId, List<DistributionStatus> statuses, String filePath) throws SiteExportException;

    Set<ExportPlugin> getAllPlugins();
}
