/*
 * Reads build metadata from a classpath properties file once, when the class loads, and serves the
 * values through static getters. If a key is absent, its getter returns "unknown". getProfiles
 * ignores the "profiles" property and joins the parsed module set instead.
 */
package ru.welvatec.smev.web;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class ApplicationInfo {
    
    private static final String PROPERTIES_FILE = "/META-INF/metadata.properties";
    private static final Properties properties = new Properties();
    private static final Set<String> modules = new LinkedHashSet<>();
    
    static {
        try (InputStream inputStream = ApplicationInfo.class.getResourceAsStream(PROPERTIES_FILE)) {
            // If the resource is missing, nothing is parsed, so getProfiles returns an empty
            // string, not even "core".
            if (inputStream != null) {
                properties.load(inputStream);
                parseModules();
            }
        } catch (Exception e) {
            // При ошибке чтения файла используем значения по умолчанию
            properties.setProperty("version", "unknown");
            properties.setProperty("buildTimestamp", "unknown");
            properties.setProperty("profiles", "unknown");
        }
    }
    
    public static String getVersion() {
        return properties.getProperty("version", "unknown");
    }
    
    public static String getBuildTimestamp() {
        return properties.getProperty("buildTimestamp", "unknown");
    }
    
    public static String getProfiles() {
        return String.join(",", modules);
    }
    
    private static void parseModules() {
        String activeProfiles = properties.getProperty("active.maven.profiles");
        
        // Всегда добавляем core модуль как базовый
        modules.add("core");
        
        if (activeProfiles != null && !activeProfiles.isEmpty()) {
            Set<String> sortedProfiles = new TreeSet<>();
            
            // Парсим список активных профилей
            // Формат: Profile {id: profile-name, ...}, ...
            String[] parts = activeProfiles.split("Profile\\s*\\{");
            
            for (String part : parts) {
                part = part.trim();
                if (part.startsWith("id:")) {
                    // Извлекаем id профиля
                    String profileId = part.substring(3).split(",")[0].trim();
                    // The TreeSet sorts ids alphabetically and drops duplicates. An id equal to
                    // "core" is not added twice, because the set ignores repeats.
                    sortedProfiles.add(profileId);
                }
            }
            
            modules.addAll(sortedProfiles);
        }
    }
}
