package ru.welvatec.smev3.gmp.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ГИС ГМП на эл. документ "Платеж"
 */
@XmlRootElement(name = "PbImportPaymentsResponse", namespace = PbImportPaymentsRequest.NAMESPACE)
public class PbImportPaymentsResponse extends AbonentResponse {
}
