package ru.welvatec.smev3.gkh.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ абоненту на запрос в ГИС ЖКХ
 */
@XmlRootElement(name = "PbResponse", namespace = PbRequest.NAMESPACE)
public class PbResponse extends AbonentResponse {
}
