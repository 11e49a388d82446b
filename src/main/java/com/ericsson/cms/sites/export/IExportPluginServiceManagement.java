/*
 * Start and stop hooks for the export plugin service.
 */
package com.ericsson.cms.sites.export;

public interface IExportPluginServiceManagement {

    void start();

    void stop();
}
