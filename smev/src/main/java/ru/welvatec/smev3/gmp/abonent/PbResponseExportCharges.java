package ru.welvatec.smev3.gmp.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentResponse;

/**
 * Ответ ГИС ГМП на запрос экспорта сущностей
 */
@XmlRootElement(name = "PbResponseExportCharges", namespace = PbRequestExportCharges.NAMESPACE)
public class PbResponseExportCharges extends AbonentResponse {
}
