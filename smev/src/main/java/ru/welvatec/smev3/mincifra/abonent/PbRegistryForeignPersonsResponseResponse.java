/*
 * Result of sending a subscriber's reply to a registry request, bound in the registry namespace;
 * setErrorMessage passes its SubErrorType unchanged to the inherited setError.
 */
package ru.welvatec.smev3.mincifra.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;
import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Результат отправки ответа на запрос Минцифры с реестром
 */
@XmlRootElement(name = "PbRegistryForeignPersonsResponseResponse", namespace = PbRegistryForeignPersonsRequests.NAMESPACE)
public class PbRegistryForeignPersonsResponseResponse extends AbonentResponse {

    public void setErrorMessage(SubErrorType error) {
        setError(error);
    }
}
