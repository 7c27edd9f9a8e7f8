/*
 * Tests Config's static helpers and its loading: parsing of true words, readPath's directory
 * creation and fallback, merging of an alternate configuration named by the system property
 * ru.welvatec.jsmev.config.location, and the default proxy port. That property is JVM-wide, so
 * clearAlternate removes it after each test and the next test starts without it.
 */
package ru.welvatec.smev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.welvatec.exceptions.ConfigReadException;

class ConfigTest {

    private static final String ALT = "ru.welvatec.jsmev.config.location";

    @TempDir
    Path dir;

    @AfterEach
    void clearAlternate() {
        System.clearProperty(ALT);
    }

    @Test
    void stringValueIsTrueAcceptsOnlyTheTrueWords() {
        // The true words match regardless of case, Russian ones included; 1 counts as true.
        for (String value : new String[]{"true", "YES", "On", "истина", "Да", "ВКЛ", "1"}) {
            assertTrue(Config.stringValueIsTrue(value), value);
        }
        // Null, empty, 2 and a value with a leading space are all false, so the value is not
        // trimmed before matching.
        for (String value : new String[]{null, "", "2", "false", "нет", " true"}) {
            assertFalse(Config.stringValueIsTrue(value), String.valueOf(value));
        }
    }

    @Test
    void readPathCreatesMissingDirectoryAndFallsBackToDefault() throws IOException {
        Properties props = new Properties();
        File missing = dir.resolve("a/b").toFile();
        props.setProperty("p", missing.getPath());
        // A missing nested directory is created and returned as its canonical path.
        assertEquals(missing.getCanonicalPath(), Config.readPath("p", "каталог", props, null));
        assertTrue(missing.isDirectory());

        props.setProperty("p", "");
        // An empty value with no default gives null; with a default, that default directory is
        // created and its canonical path returned.
        assertNull(Config.readPath("p", "каталог", props, null));
        File fallback = dir.resolve("default").toFile();
        assertEquals(fallback.getCanonicalPath(), Config.readPath("p", "каталог", props, fallback));
        assertTrue(fallback.isDirectory());
    }

    @Test
    void readPathRejectsAFileAndAnInvalidPath() throws IOException {
        Properties props = new Properties();
        props.setProperty("p", Files.createFile(dir.resolve("file")).toString());
        assertThrows(ConfigReadException.class, () -> Config.readPath("p", "каталог", props, null));
        // A NUL character makes the path invalid; like a path that names a regular file, it must
        // raise ConfigReadException.
        props.setProperty("p", "bad\0path");
        assertThrows(ConfigReadException.class, () -> Config.readPath("p", "каталог", props, null));
    }

    @Test
    void alternateConfigurationOverridesAndAddsKeys() throws IOException {
        Path alt = dir.resolve("alt.config");
        Files.write(alt, "a=альтернатива\nc=3\n".getBytes(StandardCharsets.UTF_8));
        Properties props = new Properties();
        props.setProperty("a", "1");
        props.setProperty("b", "2");

        Config.loadAlternateConfiguration(props);
        assertEquals("1", props.getProperty("a"), "без системного свойства ничего не меняется");

        System.setProperty(ALT, alt.toString());
        // Keys from the alternate file override existing ones and add new ones, while keys it
        // lacks survive; the UTF-8 file's Cyrillic value must read back intact.
        Config.loadAlternateConfiguration(props);
        assertEquals("альтернатива", props.getProperty("a"));
        assertEquals("2", props.getProperty("b"));
        assertEquals("3", props.getProperty("c"));

        System.setProperty(ALT, dir.resolve("missing").toString());
        // A property naming a missing file raises IOException instead of being ignored.
        assertThrows(IOException.class, () -> Config.loadAlternateConfiguration(props));
    }

    @Test
    void proxyWithoutPortUsesTheDefaultPortOfItsProtocol() throws IOException {
        Path alt = dir.resolve("proxy.config");
        Files.write(alt, "smev.proxy=true\nsmev.proxy.url=http://proxy.local\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty(ALT, alt.toString());
        try {
            // loadConfiguration reads the alternate file set above. With the proxy enabled and an
            // http URL without a port, port 80 is used and is also published as the http.proxyPort
            // system property.
            Config config = new Config();
            config.loadConfiguration();
            assertEquals(80, config.getProxyPort());
            assertEquals("80", System.getProperty("http.proxyPort"));
        } finally {
            // The proxy system properties are JVM-wide, so they are cleared to keep them out of
            // other tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
