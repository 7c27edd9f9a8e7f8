package ru.welvatec.smev3.fns.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentRequest;

/**
 * Запрос в ФНС о представлении банком информации о суммах выплаченных физическому лицу процентов по вкладам
 */
@XmlRootElement(name = "PbFLPROCRequest", namespace = PbFLPROCRequest.NAMESPACE)
public class PbFLPROCRequest extends AbonentRequest {

    public static final String NAMESPACE = "urn:welvatec-ru:abonent:fns.flproc.v1.0";
}
