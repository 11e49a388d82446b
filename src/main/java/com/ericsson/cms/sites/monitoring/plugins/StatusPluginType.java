/*
 * Kinds of status message, which the tests send by name as status_plugin_type.
 */
package com.ericsson.cms.sites.monitoring.plugins;

public enum StatusPluginType {
    DISTRIBUTION_STATUS, DEPLOYMENT_STATUS
}
