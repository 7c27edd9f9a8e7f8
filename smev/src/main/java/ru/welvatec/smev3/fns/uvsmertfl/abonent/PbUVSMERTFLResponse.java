package ru.welvatec.smev3.fns.uvsmertfl.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReply;

/**
 * Ответ банка на принятые сведения ФНС о снятии физического лица с учета в связи со смертью
 */
@XmlRootElement(name = "PbUVSMERTFLResponse", namespace = PbUVSMERTFLRequests.NAMESPACE)
public class PbUVSMERTFLResponse extends AbonentReply {
}
