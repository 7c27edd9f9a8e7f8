/*
 * Holds one acceptance-protocol entry from the state payments system: the result code and
 * description, read from XML attributes. There are no setters, so values only arrive through
 * unmarshalling.
 */
package ru.welvatec.smev3.gmp.format.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Протокол приема сущности в ГИС ГМП: код и описание результата
 */
@XmlType(name = "ImportProtocolType")
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportProtocolType {

    /**
     * Code is required by the mapping. Description is optional, and its getter returns null when
     * the attribute is missing.
     */
    @XmlAttribute(name = "code", required = true)
    private String code;

    @XmlAttribute(name = "description")
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
