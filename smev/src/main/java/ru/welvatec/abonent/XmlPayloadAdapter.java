/*
 * Lets JSON-B carry the free XML content of abonent messages. Each element is written as an XML
 * string, and each string is read back through SmevClient.parse.
 */
package ru.welvatec.abonent;

import jakarta.json.bind.adapter.JsonbAdapter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.welvatec.smev.exchange.SmevClient;

/**
 * Свободное содержимое (элементы XML) в JSON: каждый элемент - строка XML
 */
public class XmlPayloadAdapter implements JsonbAdapter<List<Object>, List<String>> {

    @Override
    public List<String> adaptToJson(List<Object> payload) {
        List<String> result = new ArrayList<>();
        for (Object item : payload) {
            // DOM elements are serialized with SmevClient.toXml. Any other item, such as an object
            // JAXB bound in lax mode, falls back to String.valueOf.
            result.add(item instanceof Element ? SmevClient.toXml((Element) item) : String.valueOf(item));
        }
        return result;
    }

    @Override
    public List<Object> adaptFromJson(List<String> payload) throws Exception {
        List<Object> result = new ArrayList<>();
        for (String item : payload) {
            result.add(SmevClient.parse(item));
        }
        return result;
    }
}
