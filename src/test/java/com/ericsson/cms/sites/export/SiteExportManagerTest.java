/*
 * Checks the export manager against one shared in-memory database and temporary folder. The setup
 * puts in five sites, their export parameters and three titles of site 1. The tests expect exactly
 * one loaded plugin, CSV, files written with site 1's separator, exports filtered by status, and
 * an exact message for each refused export.
 */
package com.ericsson.cms.sites.export;

import static com.ericsson.cms.sites.core.entities.DistributionStatus.DISTRIBUTED;
import static com.ericsson.cms.sites.core.entities.DistributionStatus.PENDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.Sites;
import server.Start;

public class SiteExportManagerTest {

    /**
     * As a class rule, the folder exists before putSites runs and is removed after the last test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Start start;

    @BeforeClass
    public static void putSites() throws Exception {
        start = Sites.start();
        Sites.sql(start, "INSERT INTO site VALUES (1, 'North', 'DISTRIBUTION', 'E1', 'CSV'), (2, 'South', 'DISTRIBUTION', 'E2', 'CSV'), "
                + "(3, 'East', 'DISTRIBUTION', 'E3', 'CSV'), (4, 'West', 'TRACKING', 'E4', NULL), (5, 'Up', 'DISTRIBUTION', 'E5', 'XML')");
        // Site 1 exports to the temporary folder with ';', site 2 has no directory, site 3 points
        // at a path that is never created, and site 5 names the XML plugin, which is not loaded;
        // the three ? marks take the paths in that order.
        Sites.sql(start, "INSERT INTO site_export_param VALUES (1, 'Export Directory', ?), (1, 'Separator', ';'), "
                + "(3, 'Export Directory', ?), (5, 'Export Directory', ?)", folder.getRoot().getPath(), new File(folder.getRoot(), "none").getPath(), folder.getRoot().getPath());
        // Only site 1 has titles: 101 and 103 pending, 102 distributed.
        Sites.sql(start, "INSERT INTO distribution_site_title VALUES (1, 101, 'PENDING'), (1, 102, 'DISTRIBUTED'), (1, 103, 'PENDING')");
    }

    private static Set<String> lines(String filePath) throws Exception {
        // A set, because the line order follows the exporter's iteration over a HashSet and is not
        // fixed.
        return new HashSet<String>(Files.readAllLines(new File(filePath).toPath()));
    }

    @Test
    public void loadsPluginsAtStart() {
        ExportPlugin plugin = start.siteExportManager.getAllPlugins().iterator().next();
        assertEquals(1, start.siteExportManager.getAllPlugins().size());
        assertEquals("CSV", plugin.getName());
        assertEquals("csv", plugin.getFileExtension());
        assertEquals(Arrays.asList("Separator", "Export Directory"), plugin.getParamNames());
    }

    @Test
    public void exportsToSiteExportDirectory() throws Exception {
        String filePath = start.siteExportManager.exportTitles(1, Arrays.asList(PENDING));
        // The path is the failure message, so a mismatch shows it; the expected name is the site
        // name, an underscore, digits and .csv.
        assertTrue(filePath, new File(filePath).getName().matches("North_\\d+\\.csv"));
        assertEquals(folder.getRoot().getAbsoluteFile(), new File(filePath).getParentFile());
        // Filtering on PENDING keeps 101 and 103, each written as id, ';', status.
        assertEquals(new HashSet<String>(Arrays.asList("101;PENDING", "103;PENDING")), lines(filePath));
    }

    @Test
    public void exportsToNamedFile() throws Exception {
        String filePath = new File(folder.getRoot(), "named.txt").getPath();
        start.siteExportManager.exportTitles(1, Arrays.asList(DISTRIBUTED), filePath);
        assertEquals(Collections.singleton("102;DISTRIBUTED"), lines(filePath));
    }

    @Test
    public void checksBeforeExport() throws Exception {
        String filePath = new File(folder.getRoot(), "all.txt").getPath();
        // PENDING given twice still yields three lines, one per title.
        start.siteExportManager.exportTitles(1, Arrays.asList(PENDING, DISTRIBUTED, PENDING), filePath);
        assertEquals(3, Files.readAllLines(new File(filePath).toPath()).size());

        // Each call breaks one condition: no directory, a directory that does not exist, a
        // tracking site, an unknown id, no statuses, and a plugin that is not loaded.
        assertFails(2, Arrays.asList(PENDING), "Export directory is not defined for this site");
        assertFails(3, Arrays.asList(PENDING), "Export directory defined for this site is not a valid directory");
        assertFails(4, Arrays.asList(PENDING), "Can export Distribution Site titles only");
        assertFails(99, Arrays.asList(PENDING), "No site found for id: 99");
        assertFails(1, Collections.<DistributionStatus>emptyList(), "Statuses cannot be null or empty");
        assertFails(5, Arrays.asList(PENDING), "Configured Export Plugin is not found");
    }

    private void assertFails(int siteId, List<DistributionStatus> statuses, String message) {
        try {
            start.siteExportManager.exportTitles(siteId, statuses);
            // fail throws AssertionError, which the catch below does not take, so an export that
            // succeeds fails the test with the expected message.
            fail(message);
        } catch (SiteExportException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
