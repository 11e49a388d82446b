package com.tandbergtv.metadatamanager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.standard.StandardPluginLocation;
import org.java.plugin.util.ExtendedProperties;

// Stand-in for the content-management JPF activator: makes a plugin manager and publishes every
// plugin folder of the repository folder. On a failure the plugin manager stays null.
public class JPFActivator {

    private static final Logger logger = Logger.getLogger(JPFActivator.class.getName());

    private PluginManager pluginManager;

    public void start(Properties properties) {
        try {
            PluginManager manager = ObjectFactory.newInstance(new ExtendedProperties(properties)).createManager();
            List<PluginLocation> locations = new ArrayList<PluginLocation>();
            File repository = new File(properties.getProperty("org.java.plugin.boot.pluginsRepositories"));
            for (File folder : repository.listFiles(File::isDirectory)) {
                PluginLocation location = StandardPluginLocation.create(folder);
                if (location != null) {
                    locations.add(location);
                }
            }
            manager.publishPlugins(locations.toArray(new PluginLocation[0]));
            pluginManager = manager;
        } catch (Exception e) {
            logger.error("Unable to start the plugin manager", e);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
