/*
 * A Site fixed to type DISTRIBUTION that also carries its export plugin name, its export
 * parameters by name and its titles with their status, as SiteManager.getSite reads them from the
 * site, site_export_param and distribution_site_title rows. The getters return the very map and
 * set given to the constructor, so changes made through them show in this object.
 */
package com.ericsson.cms.sites.core.entities;

import java.util.Map;
import java.util.Set;

public class DistributionSite extends Site {

    private String exportPluginName;
    private Map<String, String> exportConfParams;
    private Set<DistributionSiteTitle> distributionSiteTitles;

    public DistributionSite(int id, String name, String exportPluginName, Map<String, String> exportConfParams,
            Set<DistributionSiteTitle> distributionSiteTitles) {
        super(id, name, SiteType.DISTRIBUTION);
        this.exportPluginName = exportPluginName;
        this.exportConfParams = exportConfParams;
        this.distributionSiteTitles = distributionSiteTitles;
    }

    public String getExportPluginName() {
        return exportPluginName;
    }

    public Map<String, String> getExportConfParams() {
        return exportConfParams;
    }

    public Set<DistributionSiteTitle> getDistributionSiteTitles() {
        return distributionSiteTitles;
    }
}
