/*
 * Reads sites from the DefaultDS database and writes the status of their titles. getSite turns one
 * site row into a plain Site, or, for a distribution site, into a DistributionSite with its export
 * parameters and titles; getSitesByExternalId finds ids and hands each to getSite. All SQL runs
 * through query and update, which take a fresh connection per call and bind arguments through
 * prepare, so the bean keeps no state but the data source.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.sql.DataSource;

@Stateless
public class SiteManager implements ISiteManager {

    @Resource(mappedName = "java:/DefaultDS")
    DataSource dataSource;

    public Site getSite(int siteId) {
        List<Object[]> rows = query("SELECT name, type, export_plugin_name FROM site WHERE id = ?", siteId);
        // An unknown id gives null rather than an exception.
        if (rows.isEmpty()) {
            return null;
        }
        String name = (String) rows.get(0)[0];
        // valueOf throws IllegalArgumentException when the stored type names no SiteType constant.
        SiteType type = SiteType.valueOf((String) rows.get(0)[1]);
        if (type != SiteType.DISTRIBUTION) {
            return new Site(siteId, name, type);
        }

        Map<String, String> params = new HashMap<String, String>();
        // A name that appears on two rows keeps the value of the last row read.
        for (Object[] row : query("SELECT name, \"VALUE\" FROM site_export_param WHERE site_id = ?", siteId)) {
            params.put((String) row[0], (String) row[1]);
        }
        Set<DistributionSiteTitle> titles = new HashSet<DistributionSiteTitle>();
        for (Object[] row : query("SELECT title_id, status FROM distribution_site_title WHERE site_id = ?", siteId)) {
            // The cast needs the driver to return title_id as a Long; since DistributionSiteTitle
            // keeps identity equality, the set holds one entry per row.
            titles.add(new DistributionSiteTitle((Long) row[0], DistributionStatus.valueOf((String) row[1])));
        }
        // The third selected column of the site row is the export plugin name.
        return new DistributionSite(siteId, name, (String) rows.get(0)[2], params, titles);
    }

    public Collection<Site> getSitesByExternalId(String externalId) {
        List<Site> sites = new ArrayList<Site>();
        // Ascending ids give a stable order; each id costs one more getSite call of up to three
        // queries.
        for (Object[] row : query("SELECT id FROM site WHERE external_id = ? ORDER BY id", externalId)) {
            sites.add(getSite((Integer) row[0]));
        }
        return sites;
    }

    public void updateDistributionStatus(Long titleId, DistributionStatus status) {
        // No site is named, so the status changes on every distribution site that holds this
        // title; when no row matches, nothing changes and nothing is raised.
        update("UPDATE distribution_site_title SET status = ? WHERE title_id = ?", status.name(), titleId);
    }

    public void updateTrackingStatus(int siteId, Long titleId, TrackingStatus status) {
        update("UPDATE tracking_site_title SET status = ? WHERE site_id = ? AND title_id = ?", status.name(), siteId, titleId);
    }

    private List<Object[]> query(String sql, Object... params) {
        try (Connection connection = dataSource.getConnection();
                ResultSet resultSet = prepare(connection, sql, params).executeQuery()) {
            List<Object[]> rows = new ArrayList<Object[]>();
            while (resultSet.next()) {
                // The array is sized by the column count and filled from 1-based JDBC indexes, so
                // row[0] is the first selected column.
                Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new SiteManagementException("Unable to read sites", e);
        }
    }

    private void update(String sql, Object... params) {
        try (Connection connection = dataSource.getConnection()) {
            prepare(connection, sql, params).executeUpdate();
        } catch (SQLException e) {
            throw new SiteManagementException("Unable to update title status", e);
        }
    }

    private PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
