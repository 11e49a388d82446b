package com.tandbergtv.workflow.core.service;

import java.util.ServiceLoader;

// Stand-in for the workflow service registry: the implementation that ServiceLoader finds, or null.
public class ServiceRegistry {

    private static final ServiceRegistry DEFAULT = new ServiceRegistry();

    public static ServiceRegistry getDefault() {
        return DEFAULT;
    }

    public <T> T lookup(Class<T> type) {
        return ServiceLoader.load(type).findFirst().orElse(null);
    }
}
