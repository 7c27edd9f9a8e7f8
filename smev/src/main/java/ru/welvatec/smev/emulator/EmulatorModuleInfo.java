/*
 * Immutable code and display name of one emulator module, both fixed at construction.
 */
package ru.welvatec.smev.emulator;

/**
 * Код и название модуля эмулятора
 */
public class EmulatorModuleInfo {

    private final String code;

    private final String name;

    public EmulatorModuleInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
