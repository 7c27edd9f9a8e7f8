package ru.welvatec.smev3.mincifra.abonent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.welvatec.abonent.AbonentReply;

/**
 * Ответ абонента на запрос Минцифры с реестром иностранных лиц
 */
@XmlRootElement(name = "PbRegistryForeignPersonsResponse", namespace = PbRegistryForeignPersonsRequests.NAMESPACE)
public class PbRegistryForeignPersonsResponse extends AbonentReply {
}
