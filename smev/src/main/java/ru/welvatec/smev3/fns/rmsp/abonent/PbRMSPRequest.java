package ru.welvatec.smev3.fns.rmsp.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ФНС сведений из реестра малого и среднего предпринимательства
 */
@XmlRootElement(name = "PbRMSPRequest", namespace = PbRMSPRequest.NAMESPACE)
public class PbRMSPRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.rmsp.v1.0";
}
