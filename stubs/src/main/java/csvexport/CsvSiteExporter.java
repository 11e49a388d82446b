package csvexport;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.export.ISiteExporter;
import com.ericsson.cms.sites.export.SiteExportException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

// Stand-in export plugin: one line per title, its id and its status split by the site's "Separator"
// parameter (a comma when unset).
public class CsvSiteExporter implements ISiteExporter {

    private String separator = ",";

    public void setParams(Map<String, String> params) {
        if (params.get("Separator") != null) {
            separator = params.get("Separator");
        }
    }

    public void exportTitles(DistributionSite site, Set<DistributionSiteTitle> titles, String filePath) {
        try (PrintWriter writer = new PrintWriter(filePath, "UTF-8")) {
            for (DistributionSiteTitle title : titles) {
                writer.println(title.getTitleId() + separator + title.getStatus());
            }
        } catch (IOException e) {
            throw new SiteExportException("Unable to write " + filePath, e);
        }
    }
}
