/*
 * Root XML element for the ESIA personal-data request, whose URN the response shares.
 */
package ru.welvatec.smev3.esia.receivingPersonalData.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ЕСИА: персональные данные пользователя при наличии согласия
 */
@XmlRootElement(name = "PbReceivingPersonalDataRequest", namespace = PbReceivingPersonalDataRequest.NAMESPACE)
public class PbReceivingPersonalDataRequest extends AbonentRequest {

    /**
     * Referenced by PbReceivingPersonalDataResponse and EsiaService's namespace map; changing it
     * changes both.
     */
    public static final String NAMESPACE = "urn:welvatec-ru:abonent:esia.receivingPersonalData.v1.0";
}
