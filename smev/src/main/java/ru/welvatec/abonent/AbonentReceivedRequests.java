/*
 * Base for responses that return the agency requests received for an abonent: a repeated Request
 * list plus an optional Error. It is @XmlTransient, so it has no XML type of its own, and its
 * elements appear inside each subclass's root element.
 */
package ru.welvatec.abonent;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;

import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Запросы ведомства, принятые для абонента и ожидающие его ответа
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbonentReceivedRequests {

    @XmlElement(name = "Request")
    private List<ReceivedRequest> requests = new ArrayList<>();

    @XmlElement(name = "Error")
    private SubErrorType error;

    /**
     * Returns the live list and there is no setter, so results are added to it in place.
     */
    public List<ReceivedRequest> getRequests() {
        return requests;
    }

    public SubErrorType getError() {
        return error;
    }

    public void setError(SubErrorType error) {
        this.error = error;
    }
}
