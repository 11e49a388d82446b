package com.ericsson.cms.criteria;

// Stand-in for the search criteria library: a leaf that holds one predicate.
public class ExpValue implements ExpNode {

    private PredicateRightValue value;

    public ExpValue(PredicateRightValue value) {
        this.value = value;
    }

    public PredicateRightValue getValue() {
        return value;
    }
}
