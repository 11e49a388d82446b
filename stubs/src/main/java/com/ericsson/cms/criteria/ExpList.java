package com.ericsson.cms.criteria;

import java.util.List;

// Stand-in for the search criteria library: nodes joined by one operator.
public class ExpList implements ExpNode {

    private String operator;
    private List<ExpNode> nodes;

    public ExpList(String operator, List<ExpNode> nodes) {
        this.operator = operator;
        this.nodes = nodes;
    }

    public String getOperator() {
        return operator;
    }

    public List<ExpNode> getNodes() {
        return nodes;
    }
}
