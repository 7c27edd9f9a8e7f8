/*
 * Base for an abonent's request to an agency: the Abonent, required in the mapping, followed by
 * free XML content. Subclasses such as the MVD and PFR requests add only a root element in their
 * own namespace.
 */
package ru.welvatec.abonent;

import jakarta.json.bind.annotation.JsonbTypeAdapter;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;

/**
 * Запрос абонента в ведомство: абонент и содержимое запроса
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbonentRequest {

    @XmlElement(name = "Abonent", required = true)
    private String abonent;

    /**
     * Holds the request body as elements from other schemas. XmlPayloadAdapter converts it when it
     * passes through JSON.
     */
    @XmlAnyElement(lax = true)
    @JsonbTypeAdapter(XmlPayloadAdapter.class)
    private List<Object> any = new ArrayList<>();

    public String getAbonent() {
        return abonent;
    }

    public void setAbonent(String abonent) {
        this.abonent = abonent;
    }

    public List<Object> getAny() {
        return any;
    }

    public void setAny(List<Object> any) {
        this.any = any;
    }
}
