package ru.welvatec.abonent.pfr_v1;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ПФР о соответствии СНИЛС и ФИО
 */
@XmlRootElement(name = "PfrSnilsValidRes", namespace = PfrSnilsValidReq.NAMESPACE)
public class PfrSnilsValidRes extends AbonentResponse {
}
