package ru.welvatec.smev3.fns.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ФНС об ИНН физического лица по паспортным данным
 */
@XmlRootElement(name = "PbINNRequest", namespace = PbINNRequest.NAMESPACE)
public class PbINNRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.inn.v1.0";
}
