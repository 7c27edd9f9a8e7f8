/*
 * JAXB root for a payment document sent to the state payments system. NAMESPACE also qualifies
 * PbImportPaymentsResponse, and GmpService uses it for both sides.
 */
package ru.welvatec.smev3.gmp.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ГИС ГМП: эл. документ "Платеж"
 */
@XmlRootElement(name = "PbImportPaymentsRequest", namespace = PbImportPaymentsRequest.NAMESPACE)
public class PbImportPaymentsRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:gmp.payments.v1.0";
}
