/*
 * Sends status messages to the title status manager and reads the rows it changed. Each test
 * starts on a fresh database holding one distribution site with external id D, two tracking sites
 * that share external id T, and titles matched by asset and provider. send packs the entries into
 * the numbered properties of one message.
 */
package com.ericsson.cms.sites.monitoring;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import server.Sites;
import server.Start;

public class TitleStatusManagerTest {

    private Start start;

    @Before
    public void putSites() throws Exception {
        // This runs before each test, and each Sites.start call makes a new database, so updates
        // made in one test never reach another.
        start = Sites.start();
        Sites.sql(start, "INSERT INTO site VALUES (1, 'North', 'DISTRIBUTION', 'D', NULL), (2, 'East', 'TRACKING', 'T', NULL), "
                + "(3, 'West', 'TRACKING', 'T', NULL)");
        // Titles 105 and 106 share A5, so an entry for A5 with provider P matches two titles.
        Sites.sql(start, "INSERT INTO title VALUES (101, 'A1', 'P'), (102, 'A2', 'P'), (103, 'A3', 'P'), (105, 'A5', 'P'), "
                + "(106, 'A5', 'P'), (201, 'B1', 'P')");
        Sites.sql(start, "INSERT INTO distribution_site_title VALUES (1, 101, 'PENDING'), (1, 102, 'PENDING'), (1, 103, 'PENDING'), "
                + "(1, 105, 'PENDING'), (1, 106, 'PENDING')");
        Sites.sql(start, "INSERT INTO tracking_site_title VALUES (2, 201, 'PENDING'), (3, 201, 'PENDING')");
    }

    // Each entry is external site id, asset id, provider id, status.
    private void send(String type, String... entries) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("status_plugin_type", type);
        // Four strings make one entry, so eight strings give results_count 2; strings left over
        // past a multiple of four are set but not counted.
        properties.setProperty("results_count", Integer.toString(entries.length / 4));
        String[] names = { "ext_id_", "asset_id_", "provider_id_", "status_" };
        for (int i = 0; i < entries.length; i++) {
            // i / 4 is the 0-based entry index and i % 4 picks the field, so i = 5 gives
            // asset_id_1.
            properties.setProperty(names[i % 4] + i / 4, entries[i]);
        }
        start.titleStatusManager.onMessage(Start.message(properties));
    }

    private Object distributionStatus(long titleId) throws Exception {
        // Each title here is on site 1 only, so the first row is its only row.
        return Sites.sql(start, "SELECT status FROM distribution_site_title WHERE title_id = ?", titleId);
    }

    @Test
    public void appliesDistributionStatus() throws Exception {
        send("DISTRIBUTION_STATUS", "D", "A1", "P", "DISTRIBUTED", "D", "A2", "P", "FAILED");
        assertEquals("DISTRIBUTED", distributionStatus(101));
        assertEquals("FAILED", distributionStatus(102));
    }

    @Test
    public void appliesDeploymentStatusOnEachSite() throws Exception {
        send("DEPLOYMENT_STATUS", "T", "B1", "P", "DEPLOYED");
        // Both tracking sites share external id T, so both rows of title 201 should change; 2L
        // boxes to a Long to match the COUNT result.
        assertEquals(2L, Sites.sql(start, "SELECT COUNT(*) FROM tracking_site_title WHERE title_id = 201 AND status = 'DEPLOYED'"));
    }

    @Test
    public void skipsEntriesWithoutOneTitle() throws Exception {
        // X matches no title and A5 matches two, so only the A3 entry is expected to change a row.
        send("DISTRIBUTION_STATUS", "D", "X", "P", "FAILED", "D", "A5", "P", "FAILED", "D", "A3", "P", "FAILED");
        assertEquals(1L, Sites.sql(start, "SELECT COUNT(*) FROM distribution_site_title WHERE status = 'FAILED'"));
        assertEquals("FAILED", distributionStatus(103));
    }

    @Test
    public void skipsOnlyAnEntryWithAnUnknownStatus() throws Exception {
        // SENT is not a DistributionStatus constant; that entry is skipped, but the next one is
        // still applied.
        send("DISTRIBUTION_STATUS", "D", "A1", "P", "SENT", "D", "A2", "P", "FAILED");
        assertEquals("PENDING", distributionStatus(101));
        assertEquals("FAILED", distributionStatus(102));
    }
}
