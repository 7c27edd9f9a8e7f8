/*
 * Root XML element for the ESIA account search request.
 */
package ru.welvatec.smev3.esia.findAccount.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ЕСИА: поиск учетной записи
 */
@XmlRootElement(name = "PbESIAFindAccountRequest", namespace = PbESIAFindAccountRequest.NAMESPACE)
public class PbESIAFindAccountRequest extends AbonentRequest {

    /**
     * Also the namespace of PbESIAFindAccountResponse and of the findAccount map entry.
     */
    public static final String NAMESPACE = "urn:welvatec-ru:abonent:esia.findAccount.v1.0";
}
