package com.ericsson.cms.criteria;

import java.util.List;

// Stand-in for the search criteria library: a field path compared with values.
public class PredicateRightValue {

    private String path;
    private List<String> values;

    public PredicateRightValue(String path, String entity, FieldType fieldType, List<String> values,
            LogicalOperator operator, Boolean negated) {
        this.path = path;
        this.values = values;
    }

    public String getPath() {
        return path;
    }

    public List<String> getValues() {
        return values;
    }
}
