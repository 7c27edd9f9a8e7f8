/*
 * Reply to that acknowledgement. On success error stays null and JAXB omits the element, leaving
 * an empty root.
 */
package ru.welvatec.abonent.service_v1;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Результат подтверждения: пустой при успехе
 */
@XmlRootElement(name = "AcknowledgeProcessedErrorMessageResponse")
public class AcknowledgeProcessedErrorMessageResponse {

    /**
     * The wrapper element is ErrorMessage in the service namespace, while its ErrorCode and
     * Description children are in the error namespace.
     */
    @XmlElement(name = "ErrorMessage")
    private SubErrorType error;

    public SubErrorType getError() {
        return error;
    }

    public void setError(SubErrorType error) {
        this.error = error;
    }
}
