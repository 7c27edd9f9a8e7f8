package ru.welvatec.smev3.fns.mob.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ФНС сведений о физическом лице, призванном по частичной мобилизации
 */
@XmlRootElement(name = "PbSVEDFLMOBRequest", namespace = PbSVEDFLMOBRequest.NAMESPACE)
public class PbSVEDFLMOBRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.mob.v1.0";
}
