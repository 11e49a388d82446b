package com.tandbergtv.cms.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.tandbergtv.cms.title.search.entities.SiteType;
import com.tandbergtv.neptune.util.InjectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

// Stand-in for the title search service: runs the criteria as one SQL query over the title table
// (titles.sql) joined with the given sites' titles.
public class TitleSearchService implements ITitleSearchService {

    private static final Map<String, String> COLUMNS = Map.of("/Fields/Identifier/Id", "t.asset_id",
            "/Fields/ProviderInfo/Identifier/Id", "t.provider_id");

    public List<Long> getSiteTitleIds(ExpList condition, List<Integer> siteIds, SiteType siteType) {
        String table = (siteType == SiteType.DISTRIBUTION_SITE) ? "distribution_site_title" : "tracking_site_title";
        List<Object> params = new ArrayList<Object>(siteIds);
        List<String> predicates = new ArrayList<String>();
        for (ExpNode node : condition.getNodes()) {
            PredicateRightValue value = ((ExpValue) node).getValue();
            predicates.add(COLUMNS.get(value.getPath()) + " IN (" + marks(value.getValues().size()) + ")");
            params.addAll(value.getValues());
        }
        String sql = "SELECT DISTINCT t.id FROM title t JOIN " + table + " s ON s.title_id = t.id WHERE s.site_id IN ("
                + marks(siteIds.size()) + ") AND (" + String.join(" " + condition.getOperator() + " ", predicates) + ")";

        try (Connection connection = ((DataSource) InjectionUtil.injectInstance("java:/DefaultDS", DataSource.class)).getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            List<Long> titleIds = new ArrayList<Long>();
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                titleIds.add(resultSet.getLong(1));
            }
            return titleIds;
        } catch (Exception e) {
            throw new IllegalStateException("Title search failed", e);
        }
    }

    private static String marks(int count) {
        return String.join(", ", Collections.nCopies(count, "?"));
    }
}
