/*
 * Turns a title and an object into one log string: the object is marshalled as indented XML below
 * the title. If marshalling fails, the object's toString is used instead.
 */
package ru.welvatec.log;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.StringWriter;
import javax.xml.namespace.QName;

/**
 * Сообщение для журнала: заголовок и объект в виде XML с отступами
 */
public class XmlMessage {

    private final String title;

    private final Object object;

    public XmlMessage(String title, Object object) {
        this.title = title;
        this.object = object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public String getFormattedMessage() {
        if (object == null) {
            return title + ": null";
        }
        try {
            // A new JAXB context is built on every call. A class without XmlRootElement is wrapped
            // in a JAXBElement named after its simple class name, so a class Foo is written as a
            // Foo element.
            Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            StringWriter writer = new StringWriter();
            if (object.getClass().isAnnotationPresent(XmlRootElement.class)) {
                marshaller.marshal(object, writer);
            } else {
                marshaller.marshal(new JAXBElement(new QName(object.getClass().getSimpleName()),
                        object.getClass(), object), writer);
            }
            return title + ":\n" + writer;
        } catch (JAXBException | RuntimeException ex) {
            // Any JAXB or runtime failure produces the title, a colon and the object's toString.
            return title + ": " + object;
        }
    }
}
