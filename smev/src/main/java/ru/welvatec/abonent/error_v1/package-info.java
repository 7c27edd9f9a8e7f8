/**
 * Описание ошибок в ответах абонентам
 */
@XmlSchema(namespace = "urn:welvatec-ru:abonent:error.v1.0", elementFormDefault = XmlNsForm.QUALIFIED)
package ru.welvatec.abonent.error_v1;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
