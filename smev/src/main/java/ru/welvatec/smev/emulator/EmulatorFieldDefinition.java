package ru.welvatec.smev.emulator;

/**
 * Поле сценария модуля эмулятора: код (ключ в значениях сценария), название и тип значения
 */
public class EmulatorFieldDefinition {

    private final String code;

    private final String name;

    /**
     * boolean, xml или text
     */
    private final String type;

    public EmulatorFieldDefinition(String code, String name, String type) {
        this.code = code;
        this.name = name;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
