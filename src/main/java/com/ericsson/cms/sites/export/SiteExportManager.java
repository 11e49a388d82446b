/*
 * Loads site export plugins through the Java Plugin Framework when the service starts, and writes
 * a distribution site's titles to a file through the plugin named by that site. start reads the
 * exporter extensions from the plugin folder under the product directory and stores each one as an
 * ExportPlugin with its name, exporter class, parameter names and optional file extension. Each
 * export resolves the site id to a distribution site and picks the exporter by the site's plugin
 * name. It then filters the site's titles by the requested statuses and passes the site's export
 * parameters and the titles to the exporter. Exports find no plugin until start has filled the
 * plugin set.
 */
package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.tandbergtv.metadatamanager.JPFActivator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.TransactionAttribute;

import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service(objectName = "Sites:service=com.ericsson.cms.sites.export.ISiteExportManager")
@Depends("ContentManagement:service=com.tandbergtv.cms.contentmgmt.activation.IServiceActivator")
@TransactionAttribute
public class SiteExportManager implements ISiteExportManager, IExportPluginServiceManagement {
    
    /**
     * EXPORT_DIR is appended to every plugin's parameter names in start, and the first
     * exportTitles overload reads the target directory from a site's export parameters under this
     * same key.
     */
    private static final String PRODUCT_DIR = "com.tandbergtv.cms.product.dir", 
                                SITES_EXPORT_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "site" + File.separator + "export",
                                JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories", 
                                EXPORT_DIR = "Export Directory";
    
    @EJB
    ISiteManager siteManager;
    
    /**
     * Only start fills this set. Name lookups scan it and return the first match, so if two
     * plugins share a name, which one wins depends on HashSet iteration order.
     */
    private Set<ExportPlugin> plugins;
    

    public SiteExportManager() {
        // The set is created here so that getAllPlugins returns an empty set, not null, before
        // start runs.
        plugins = new HashSet<ExportPlugin>();
    }

    public void start() {
        Properties properties = new Properties();
        // If the system property is unset, productDir is null, and File then resolves the relative
        // plugin path against the working directory.
        String productDir = System.getProperty(PRODUCT_DIR);
        File pluginDir = new File(productDir, SITES_EXPORT_PLUGIN_FOLDER_RELATIVE_PATH);
        properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginDir.getAbsolutePath());
        
        // init Java Plugin Framework
        JPFActivator jpfActivator = new JPFActivator();
        jpfActivator.start(properties);
        PluginManager pluginManager = jpfActivator.getPluginManager();
        // Without a plugin manager no exporter can be loaded, so start fails instead of running
        // with an empty plugin set.
        if (pluginManager == null) {
            throw new SiteManagementException("Cannot get Plugin Manager for Sites Export Plugins");
        }
        
        // load all sites export plugins
        ExtensionPoint point = pluginManager.getRegistry().getExtensionPoint("com.ericsson.cms.sites.export", "exporter");
        // Only extensions connected to the exporter point are loaded; when there are none, the
        // plugin set stays empty and every export fails with "Configured Export Plugin is not
        // found".
        Collection<Extension> extensions = point.getConnectedExtensions();
        if (!extensions.isEmpty()) {
            for (Extension extension : extensions) {
                // get exporter name
                String name = extension.getParameter("name").valueAsString();

                // get exporter class
                String classStr = extension.getParameter("class").valueAsString();

                // get exporter configuration parameters
                Collection<Extension.Parameter> paramParams = extension.getParameters("param");
                // Parameter names keep declaration order, with EXPORT_DIR always last; for
                // example, params "Format" and "Encoding" give [Format, Encoding, Export
                // Directory].
                List<String> paramNames = new ArrayList<String>();
                if (paramParams != null) {
                    for (Extension.Parameter paramParam : paramParams) {
                        paramNames.add(paramParam.valueAsString());
                    }
                }

                // add "Export Directory" parameter
                paramNames.add(EXPORT_DIR);
                
                // get exporter file extension
                String fileExtension = null;
                // The file extension is optional; when it is missing it stays null, and
                // exportTitles then builds a file name with no extension.
                Extension.Parameter paramFileExtension = extension.getParameter("fileextension");
                if (paramFileExtension != null) {
                    fileExtension = paramFileExtension.valueAsString();
                }

                PluginDescriptor declaringPluginDescriptor = extension.getDeclaringPluginDescriptor();

                // init and activate plugin
                Class<?> exporterClass = null;
                try {
                    // The plugin must be activated before its class loader is used below. A
                    // failure aborts start, but plugins added on earlier loop passes stay in the
                    // set.
                    pluginManager.activatePlugin(declaringPluginDescriptor.getId());
                } catch (PluginLifecycleException e) 
                { 
                    throw new SiteManagementException("Unable to activate the plugin: " + declaringPluginDescriptor.getId(), e);
                }

                // get plugin exporter class
                try {
                    // The exporter class is loaded with the declaring plugin's own class loader,
                    // so it resolves against that plugin's classes; any exception, such as an
                    // unknown class name, is wrapped and aborts start.
                    ClassLoader classLoader = pluginManager.getPluginClassLoader(declaringPluginDescriptor);
                    exporterClass = classLoader.loadClass(classStr);
                } catch (Exception e) 
                { 
                    throw new SiteManagementException("Unable to load the exporter class: " + classStr + "for plugin: " + declaringPluginDescriptor.getId(), e);
                }

                // add a new plugin
                plugins.add(new ExportPlugin(name, (Class<ISiteExporter>) exporterClass, paramNames, fileExtension));
            }
        }
    }

    /**
     * Nothing is released on stop; the loaded plugins stay in the set.
     */
    public void stop() {
    }
        
    /**
     * 
     * @return 
     *      Set of all plugins. Can be an empty set.
     */
    public Set<ExportPlugin> getAllPlugins() {
        // Returns the live set, not a copy, so callers see the plugins that start added.
        return plugins;
    }
    
    
    /**
     * Builds the output path from the site's configured export directory and returns the absolute
     * path it wrote. For example, site "Alpha" at millisecond 12345 with extension " xml " gives
     * "Alpha_12345.xml" in that directory.
     */
    public String exportTitles(int siteId, List<DistributionStatus> statuses) throws SiteExportException {
        // get Distribution Site
        DistributionSite distSite  = getDistributionSite(siteId);

        // get export configuration params
        String exportDir = (distSite.getExportConfParams() != null) ?
                distSite.getExportConfParams().get(EXPORT_DIR) : null;

        // exportDir is null both when the site has no export parameter map and when the map has no
        // "Export Directory" key.
        if (exportDir == null) {
            throw new SiteExportException("Export directory is not defined for this site");
        } else if (!isValidExportDirectory(exportDir)) {
            throw new SiteExportException("Export directory defined for this site is not a valid directory");
        }

        // get Exporter File Extension
        String exportPluginName = distSite.getExportPluginName();
        // The plugin name is needed here already to look up the file extension, before export
        // checks it again.
        if (exportPluginName == null) {
            throw new SiteExportException("Export Plugin is not defined for this Site");
        }

        // build exported file name out of site name and timestamp
        String fileExtension = getFileExtension(exportPluginName);
        String fileName = distSite.getName() + "_" + System.currentTimeMillis();
        // A blank or whitespace-only extension adds no dot, so the file name ends at the
        // timestamp.
        if ((fileExtension != null) && (fileExtension.trim().length() > 0)) {
            fileName += "." + fileExtension.trim();
        }

        // get absolute file path
        String filePath = new File(exportDir, fileName).getAbsolutePath();
        export(distSite, statuses, filePath);

        return filePath;
    }

    /**
     * The caller's path is used as given; none of the export directory checks of the other
     * overload apply.
     */
    public void exportTitles(int siteId, List<DistributionStatus> statuses, String filePath) throws SiteExportException {
        // get Distribution Site
        DistributionSite distSite  = getDistributionSite(siteId);
        
        // export titles to the file
        export(distSite, statuses, filePath);
    }

    private DistributionSite getDistributionSite(final int siteId) {
        // get Site
        Site site = siteManager.getSite(siteId);
        if (site == null) {
            throw new SiteExportException("No site found for id: " + siteId);
        } else if (site.getType() != SiteType.DISTRIBUTION) {
            throw new SiteExportException("Can export Distribution Site titles only");
        }
        
        // The cast relies on the type check above, which rejects any site that is not of type
        // DISTRIBUTION.
        return (DistributionSite) site;
    }
    
    private void export(final DistributionSite distSite, final List<DistributionStatus> statuses, final String filePath) {
        // check passed statuses filter
        if ((statuses == null) || (statuses.isEmpty())) {
            // At least one status is required; an empty filter is rejected rather than exporting
            // nothing.
            throw new SiteExportException("Statuses cannot be null or empty");
        }

        // get Plugin
        String exportPluginName = distSite.getExportPluginName();
        if (exportPluginName == null) {
            throw new SiteExportException("Export Plugin is not defined for this Site");
        }
        ISiteExporter exporter = getExporter(exportPluginName);
        // Null here means no loaded plugin carries the site's plugin name, for example because it
        // was not in the plugin folder at start.
        if (exporter == null) {
            throw new SiteExportException("Configured Export Plugin is not found");
        }

        // get Distribution Site titles
        Set<DistributionSiteTitle> siteTitles = getSiteTitles(distSite, statuses);

        // call plugin
        exporter.setParams(distSite.getExportConfParams());
        exporter.exportTitles(distSite, siteTitles, filePath);
    }
    
    private Set<DistributionSiteTitle> getSiteTitles(final DistributionSite distSite, final List<DistributionStatus> statuses) {
        // filter Site titles by statuses
        Set<DistributionSiteTitle> filteredTitles = new HashSet<DistributionSiteTitle>();
        if (distSite.getDistributionSiteTitles() == null) {
            // A site with no title collection yields an empty set, and the exporter is still
            // called with it.
            return filteredTitles;
        }

        for (DistributionSiteTitle dst: distSite.getDistributionSiteTitles()) {
            for (DistributionStatus status: statuses) {
                if (dst.getStatus().equals(status)) {
                    filteredTitles.add(dst);
                    // Leaving the inner loop after the first match adds each title once; a status
                    // repeated in the filter changes nothing.
                    break;
                }
            }
        }
   
        return filteredTitles;
    }
    
    /**
     * Returns the exporter of the first plugin with a matching name, or null when none matches.
     */
    private ISiteExporter getExporter(final String name) {
        for (ExportPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin.getExporter();
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first matching plugin's extension, or null when no plugin matches or the plugin
     * declared none.
     */
    private String getFileExtension(final String name) {
        for (ExportPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin.getFileExtension();
            }
        }
        
        return null;
    }

    /**
     * True only for a non-empty path naming an existing directory; whether it can be written to is
     * not checked.
     */
    private boolean isValidExportDirectory(final String exportDir) {
        boolean isValidExportDirectory = false;
        if ((exportDir != null) && (!exportDir.isEmpty())) {
            File file = new File(exportDir);
            if (file.exists() && file.isDirectory()) {
                isValidExportDirectory = true;
            }
        }
        return isValidExportDirectory;
    }
}
