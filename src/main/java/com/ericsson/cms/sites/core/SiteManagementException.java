/*
 * Unchecked failure of a site read or update, with the underlying cause kept; SiteExportException
 * extends it.
 */
package com.ericsson.cms.sites.core;

public class SiteManagementException extends RuntimeException {

    public SiteManagementException(String message) {
        super(message);
    }

    public SiteManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
