package ru.welvatec.abonent.mvd_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в МВД: проверка действительности паспорта гражданина РФ по серии и номеру
 */
@XmlRootElement(name = "PbPassportValidityRequest", namespace = PbPassportValidityRequest.NAMESPACE)
public class PbPassportValidityRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:mvd.passport.v1.0";
}
