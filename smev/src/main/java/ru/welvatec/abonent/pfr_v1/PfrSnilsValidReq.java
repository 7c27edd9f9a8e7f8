package ru.welvatec.abonent.pfr_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ПФР о соответствии СНИЛС и ФИО
 */
@XmlRootElement(name = "PfrSnilsValidReq", namespace = PfrSnilsValidReq.NAMESPACE)
public class PfrSnilsValidReq extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:pfr.v1.0";
}
