/*
 * Checks that ApplicationInfo, reading the test metadata properties, reports core followed by the
 * sorted active profiles, and the version from that file.
 */
package ru.welvatec.smev.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Разбор активных профилей Maven (тестовый META-INF/metadata.properties)
 */
class ApplicationInfoTest {

    @Test
    void profilesAreCoreThenTheActiveMavenProfilesSorted() {
        assertEquals("core,esia,mincifra", ApplicationInfo.getProfiles());
        assertEquals("2026.2.0", ApplicationInfo.getVersion());
    }
}
