/*
 * MVD passport-check answer, in the same namespace as its request. setErrorMessage is an alias
 * that writes the same Error field as setError.
 */
package ru.welvatec.abonent.mvd_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Ответ МВД о действительности паспорта
 */
@XmlRootElement(name = "PbPassportValidityResponse", namespace = PbPassportValidityRequest.NAMESPACE)
public class PbPassportValidityResponse extends AbonentResponse {

    public void setErrorMessage(SubErrorType error) {
        setError(error);
    }
}
