/*
 * Carries one emulator scenario between ScenarioEmulatorBean and its callers: its identity, name
 * and active flag, the field values keyed by the codes that ScenarioEmulatorBean.fields declares,
 * and who created it and who last changed it.
 */
package ru.welvatec.smev.emulator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Сценарий модуля эмулятора (JSON): значения полей по их кодам и кто его создал и изменил
 */
public class EmulatorScenarioView {

    private Long id;

    private String name;

    private boolean active;

    /**
     * The map keeps insertion order, so a view built by ScenarioEmulatorBean lists reject, answer
     * and reason in that order. The setter replaces the map rather than copying entries into it.
     */
    private Map<String, String> values = new LinkedHashMap<>();

    private String createdBy;

    private String updatedBy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
