package ru.welvatec.smev.web;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

@ApplicationPath("rest")
public class SmevRestConfig extends Application {
    private static final Logger LOGGER = Logger.getLogger(SmevRestConfig.class.getName());

    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> resources = new HashSet<>();
        addRestResourceClasses(resources);
        return resources;
    }

    private void addRestResourceClasses(Set<Class<?>> resources) {
        resources.add(FnsRest.class);
        resources.add(GisGkh3Rest.class);
        resources.add(GisGmp3Rest.class);
        resources.add(PfrRest.class);
        resources.add(MvdRest.class);
        resources.add(FSSPRest.class);
        resources.add(ServiceRest.class);
        resources.add(EsiaRest.class);
        resources.add(MincifraRest.class);
    }
}
