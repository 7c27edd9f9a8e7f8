package ru.welvatec.smev3.esia.findAccount.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ЕСИА: поиск учетной записи
 */
@XmlRootElement(name = "PbESIAFindAccountResponse", namespace = PbESIAFindAccountRequest.NAMESPACE)
public class PbESIAFindAccountResponse extends AbonentResponse {
}
