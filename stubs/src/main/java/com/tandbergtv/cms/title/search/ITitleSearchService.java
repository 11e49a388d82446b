package com.tandbergtv.cms.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.tandbergtv.cms.title.search.entities.SiteType;

import java.util.List;

// Stand-in for the title search service's interface.
public interface ITitleSearchService {

    List<Long> getSiteTitleIds(ExpList condition, List<Integer> siteIds, SiteType siteType);
}
