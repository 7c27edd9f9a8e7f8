/*
 * Reports a message's status, the SMEV error description and an error detail. Every child is
 * placed in the error namespace rather than the service one. Only setters exist for status and
 * description, so this type is filled in and marshalled, not read.
 */
package ru.welvatec.abonent.service_v1;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Статус сообщения и описание ошибки СМЭВ
 */
@XmlRootElement(name = "PbStatusMessageResponse")
@XmlType(propOrder = {"status", "smevErrorDesc", "error"})
public class PbStatusMessageResponse {

    // Package-private so that sibling types in service_v1 can put their elements in the same
    // error.v1.0 namespace that error_v1 declares.
    static final String ERROR_NS = "urn:welvatec-ru:abonent:error.v1.0";

    @XmlElement(name = "Status", namespace = ERROR_NS)
    private String status;

    @XmlElement(name = "SmevErrorDesc", namespace = ERROR_NS)
    private String smevErrorDesc;

    @XmlElement(name = "Error", namespace = ERROR_NS)
    private SubErrorType error;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSmevErrorDesc(String smevErrorDesc) {
        this.smevErrorDesc = smevErrorDesc;
    }

    public SubErrorType getError() {
        return error;
    }

    public void setError(SubErrorType error) {
        this.error = error;
    }
}
