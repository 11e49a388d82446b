/*
 * Holds what is known of one export plugin: its name, the parameter names its exporter reads, the
 * extension of the files it writes, and the exporter class from which getExporter builds
 * instances.
 */
package com.ericsson.cms.sites.export;

import java.util.List;

public class ExportPlugin {

    private String name;
    private Class<ISiteExporter> exporterClass;
    private List<String> paramNames;
    private String fileExtension;

    public ExportPlugin(String name, Class<ISiteExporter> exporterClass, List<String> paramNames, String fileExtension) {
        this.name = name;
        this.exporterClass = exporterClass;
        this.paramNames = paramNames;
        this.fileExtension = fileExtension;
    }

    public String getName() {
        return name;
    }

    public List<String> getParamNames() {
        return paramNames;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    // A new exporter for each export.
    public ISiteExporter getExporter() {
        try {
            // This needs a no-argument constructor; a missing or inaccessible constructor, an
            // abstract class or a constructor that throws ends in a SiteExportException naming the
            // plugin, with the reflective failure as its cause.
            return exporterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SiteExportException("Unable to create the exporter of plugin: " + name, e);
        }
    }
}
