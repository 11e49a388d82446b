package com.ericsson.cms.criteria;

// Stand-in for the search criteria library.
public enum FieldType {
    ASSET
}
