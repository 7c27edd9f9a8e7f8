/**
 * Обмен абонентов с ФССП (ресурс fssp): запросы и ответы REST в пространстве имен пакета, вложенные
 * элементы без пространства имен. Ответы банка, которые уходят в СМЭВ, имеют свои пространства имен.
 */
@XmlSchema(namespace = "urn:welvatec-ru:abonent:fssp.v1.0")
package ru.welvatec.abonent.fssp_v1;

import jakarta.xml.bind.annotation.XmlSchema;
