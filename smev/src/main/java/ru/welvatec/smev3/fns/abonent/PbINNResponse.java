package ru.welvatec.smev3.fns.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ФНС об ИНН физического лица
 */
@XmlRootElement(name = "PbINNResponse", namespace = PbINNRequest.NAMESPACE)
public class PbINNResponse extends AbonentResponse {
}
