/*
 * JAXB root element for an abonent's extract request. Its NAMESPACE also qualifies
 * EGRIPULResponse, so both messages share one XML namespace.
 */
package ru.welvatec.smev3.fns.egripul.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ФНС выписки из ЕГРИП/ЕГРЮЛ
 */
@XmlRootElement(name = "EGRIPULRequest", namespace = EGRIPULRequest.NAMESPACE)
public class EGRIPULRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.egripul.v1.0";
}
