package ru.welvatec.smev3.fns.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ФНС на запрос о суммах выплаченных физическому лицу процентов по вкладам
 */
@XmlRootElement(name = "PbFLPROCResponse", namespace = PbFLPROCRequest.NAMESPACE)
public class PbFLPROCResponse extends AbonentResponse {
}
