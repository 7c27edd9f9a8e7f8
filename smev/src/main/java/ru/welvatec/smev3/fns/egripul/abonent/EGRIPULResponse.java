package ru.welvatec.smev3.fns.egripul.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ФНС с выпиской из ЕГРИП/ЕГРЮЛ
 */
@XmlRootElement(name = "EGRIPULResponse", namespace = EGRIPULRequest.NAMESPACE)
public class EGRIPULResponse extends AbonentResponse {
}
