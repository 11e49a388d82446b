/*
 * Export failure; as a SiteManagementException it is unchecked, and the tests compare its message
 * text exactly.
 */
package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.SiteManagementException;

public class SiteExportException extends SiteManagementException {

    public SiteExportException(String message) {
        super(message);
    }

    public SiteExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
