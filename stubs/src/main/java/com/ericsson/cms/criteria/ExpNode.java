package com.ericsson.cms.criteria;

// Stand-in for the search criteria library: a node of a criteria expression.
public interface ExpNode {
}
