package ru.welvatec.smev3.fns.mob.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ФНС со сведениями о физическом лице, призванном по частичной мобилизации
 */
@XmlRootElement(name = "PbSVEDFLMOBResponse", namespace = PbSVEDFLMOBRequest.NAMESPACE)
public class PbSVEDFLMOBResponse extends AbonentResponse {
}
