/*
 * Builds SOAP 1.1 envelopes for the SMEV 3 message-exchange operations, signs the operation
 * payload with the abonent's key, posts it over HTTP and extracts fields from the reply. Each
 * public operation builds its payload in a fresh document from newDocument. call then wraps that
 * payload in the envelope, adds an XMLDSig signature beside it, sends it and returns the
 * operation's response element. getResponse and getRequest turn that element into a Message.
 * SmevMessageService also uses parse, toXml and newDocument directly, all sharing the
 * namespace-aware, DOCTYPE-rejecting settings from factory.
 */
package ru.welvatec.smev.exchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.transforms.Transforms;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.welvatec.eds.KeyBox;
import ru.welvatec.smev.exceptions.SmevExchangeException;

/**
 * Клиент веб-сервиса СМЭВ 3 (SOAP 1.1): каждый вызов подписывается ключом абонента
 */
public class SmevClient {

    private static final Logger LOGGER = Logger.getLogger(SmevClient.class.getName());

    public static final String TYPES_NS = "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/1.3";
    public static final String BASIC_NS = "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/basic/1.3";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XMLNS_NS = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
    /**
     * Only prefixes: sign appends "256" or "512" to form the GOST signature and digest algorithm
     * URIs.
     */
    private static final String GOST_SIGNATURE = "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34102012-gostr34112012-";
    private static final String GOST_DIGEST = "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34112012-";
    /**
     * Id given to the signed payload; the signature's reference points to it as #SIGNED_BY_CALLER.
     */
    private static final String SIGNED_ID = "SIGNED_BY_CALLER";
    /**
     * Milliseconds, applied separately to connecting and to reading the reply.
     */
    private static final int TIMEOUT = 60000;

    static {
        // Apache Santuario must be initialised once, before any XMLSignature or Transforms object
        // is created.
        Init.init();
    }

    /**
     * Сообщение, полученное из СМЭВ: ответ на запрос или входящий запрос
     */
    public static class Message {
        /**
         * MessageID of the received message itself, which is the value passed to ack.
         */
        public String messageId;
        /** Идентификатор исходного запроса (для ответа) */
        public String originalMessageId;
        /** Адрес ответа (для входящего запроса) */
        public String replyTo;
        /** Содержимое (MessagePrimaryContent) или null */
        public Element content;
        /** Причина отказа, если запрос отклонен */
        public String rejection;
    }

    /**
     * SMEV endpoint that all operations are posted to.
     */
    private final URL url;

    public SmevClient(URL url) {
        this.url = url;
    }

    /**
     * SendRequestRequest: отправка запроса в ведомство
     */
    public void sendRequest(KeyBox keyBox, String messageId, Element content) throws SmevExchangeException {
        Document doc = newDocument();
        // The payload is created but not appended, because call makes the envelope this document's
        // root and moves the payload inside it.
        Element data = doc.createElementNS(TYPES_NS, "ns:SenderProvidedRequestData");
        append(data, TYPES_NS, "ns:MessageID", messageId);
        // The caller's content is imported into this document because a node from another document
        // cannot be appended.
        append(data, BASIC_NS, "ns2:MessagePrimaryContent", null).appendChild(doc.importNode(content, true));
        call(keyBox, "SendRequestRequest", data);
    }

    /**
     * SendResponseRequest: ответ на принятый запрос
     */
    public void sendResponse(KeyBox keyBox, String messageId, String to, Element content) throws SmevExchangeException {
        Document doc = newDocument();
        Element data = doc.createElementNS(TYPES_NS, "ns:SenderProvidedResponseData");
        append(data, TYPES_NS, "ns:MessageID", messageId);
        append(data, TYPES_NS, "ns:To", to);
        append(data, BASIC_NS, "ns2:MessagePrimaryContent", null).appendChild(doc.importNode(content, true));
        call(keyBox, "SendResponseRequest", data);
    }

    /**
     * GetResponseRequest: очередной ответ на запросы абонента или null
     */
    public Message getResponse(KeyBox keyBox) throws SmevExchangeException {
        // Response is searched at any depth under the operation's response element. No Response
        // element means the queue is empty, so null is returned.
        Element response = first(call(keyBox, "GetResponseRequest", selector()), TYPES_NS, "Response");
        if (response == null) {
            return null;
        }
        Message message = new Message();
        message.originalMessageId = text(response, TYPES_NS, "OriginalMessageId");
        message.messageId = text(response, TYPES_NS, "MessageID");
        message.content = content(response);
        // A RequestRejected element marks a refusal; only then is rejection filled, from its
        // RejectionReasonDescription.
        Element rejected = first(response, TYPES_NS, "RequestRejected");
        if (rejected != null) {
            message.rejection = text(rejected, TYPES_NS, "RejectionReasonDescription");
        }
        return message;
    }

    /**
     * GetRequestRequest: очередной входящий запрос абоненту или null
     */
    public Message getRequest(KeyBox keyBox) throws SmevExchangeException {
        Element request = first(call(keyBox, "GetRequestRequest", selector()), TYPES_NS, "Request");
        if (request == null) {
            return null;
        }
        Message message = new Message();
        message.messageId = text(request, TYPES_NS, "MessageID");
        message.replyTo = text(request, TYPES_NS, "ReplyTo");
        message.content = content(request);
        return message;
    }

    /**
     * AckRequest: подтверждение получения сообщения
     */
    public void ack(KeyBox keyBox, String messageId) throws SmevExchangeException {
        Document doc = newDocument();
        Element target = doc.createElementNS(BASIC_NS, "ns2:AckTargetMessage");
        // The acknowledged MessageID is the element's text, with accepted fixed to true.
        target.setAttribute("accepted", "true");
        target.setTextContent(messageId);
        call(keyBox, "AckRequest", target);
    }

    private static Element selector() {
        Document doc = newDocument();
        Element selector = doc.createElementNS(BASIC_NS, "ns2:MessageTypeSelector");
        // ISO-8601 UTC text of the current instant.
        append(selector, BASIC_NS, "ns2:Timestamp", Instant.now().toString());
        return selector;
    }

    /**
     * Вызов операции: подписанный элемент, подпись, отправка; возвращает элемент ответа операции
     */
    private Element call(KeyBox keyBox, String operation, Element signed) throws SmevExchangeException {
        try {
            // The payload's owner document must not have a root yet, because the envelope is
            // appended as root. Payloads built by newDocument and never attached meet this.
            Document doc = signed.getOwnerDocument();
            Element envelope = doc.createElementNS(SOAP_NS, "soap:Envelope");
            doc.appendChild(envelope);
            // Объявления пространств имен нужны в DOM явно: по ним строится каноническая форма подписи
            envelope.setAttributeNS(XMLNS_NS, "xmlns:soap", SOAP_NS);
            envelope.setAttributeNS(XMLNS_NS, "xmlns:ns", TYPES_NS);
            envelope.setAttributeNS(XMLNS_NS, "xmlns:ns2", BASIC_NS);
            Element op = append(append(envelope, SOAP_NS, "soap:Body", null), TYPES_NS, "ns:" + operation, null);
            op.appendChild(signed);
            // The Id is set after the payload is placed in the operation element and before sign,
            // which declares it as an ID attribute and references it by this value.
            signed.setAttribute("Id", SIGNED_ID);
            // The signature goes into a CallerInformationSystemSignature sibling after the
            // payload, so the signature covers the payload only, not the operation element.
            sign(signed, append(op, TYPES_NS, "ns:CallerInformationSystemSignature", null), keyBox);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // SOAPAction is "urn:" plus the operation, e.g. urn:AckRequest for ack.
            connection.setRequestProperty("SOAPAction", "urn:" + operation);
            try (OutputStream out = connection.getOutputStream()) {
                // The envelope is serialised without an XML declaration and encoded as UTF-8 to
                // match the Content-Type header.
                out.write(toXml(envelope).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which can be null; a null
            // stream becomes an exception.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new SmevExchangeException("СМЭВ вернул HTTP " + code + " на " + operation);
            }
            Element answer;
            try (in) {
                answer = parse(in.readAllBytes());
            }
            // The Fault is checked before the status code, so its faultstring reaches the
            // exception text even on an HTTP 500 reply.
            Element fault = first(answer, SOAP_NS, "Fault");
            if (fault != null) {
                // faultstring is looked up without a namespace, matching the unqualified element
                // used in SOAP 1.1 faults.
                throw new SmevExchangeException("СМЭВ отклонил " + operation + ": " + text(fault, null, "faultstring"));
            }
            Element body = first(answer, SOAP_NS, "Body");
            // An error status without a Fault, a missing Body, or a Body with no element child all
            // fail the call.
            if (code >= 400 || body == null || firstChild(body) == null) {
                throw new SmevExchangeException("СМЭВ вернул HTTP " + code + " без ответа на " + operation);
            }
            LOGGER.fine(() -> "СМЭВ " + operation + " выполнен");
            // The first element child of Body, the operation's response element, is what
            // getResponse and getRequest search.
            return firstChild(body);
        } catch (IOException | XMLSecurityException ex) {
            // Network failures, unparseable replies (parse wraps them as IOException) and signing
            // failures all surface as SmevExchangeException.
            throw new SmevExchangeException("Ошибка обмена со СМЭВ (" + operation + "): " + ex.getMessage(), ex);
        }
    }

    /**
     * Подпись XMLDSig элемента с атрибутом Id; алгоритм по типу ключа (RSA или ГОСТ Р 34.10-2012)
     */
    public static void sign(Element signed, Element container, KeyBox keyBox) throws XMLSecurityException {
        Document doc = signed.getOwnerDocument();
        // Declares Id as an ID attribute so that the "#" reference can be resolved during signing.
        signed.setIdAttributeNS(null, "Id", true);
        String algorithm = keyBox.getPrivateKey().getAlgorithm().toUpperCase();
        boolean gost = algorithm.contains("GOST");
        // Example: a GOST key whose algorithm name contains 512 gets the -512 signature and digest
        // URIs, and any other GOST key gets the -256 ones. A name without GOST gets RSA-SHA256 and
        // SHA-256 whatever digits it has.
        String bits = algorithm.contains("512") ? "512" : "256";
        XMLSignature signature = new XMLSignature(doc, "",
                gost ? GOST_SIGNATURE + bits : XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256,
                Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        container.appendChild(signature.getElement());
        // The referenced payload uses the same exclusive canonicalisation without comments as
        // SignedInfo.
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
        signature.addDocument("#" + signed.getAttribute("Id"), transforms,
                gost ? GOST_DIGEST + bits : MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
        // The certificate goes into KeyInfo, which is where verify looks for it.
        signature.addKeyInfo(keyBox.getCertificate());
        signature.sign(keyBox.getPrivateKey());
    }

    /**
     * Проверка всех подписей XMLDSig документа по сертификатам из их KeyInfo; документ без
     * подписи не проходит проверку
     */
    public static boolean verify(Element root) {
        NodeList signatures = root.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature");
        // Every element carrying an Id attribute is declared as an ID before checking; otherwise
        // "#" references in the signatures would not resolve.
        NodeList elements = root.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (element.hasAttribute("Id")) {
                element.setIdAttributeNS(null, "Id", true);
            }
        }
        try {
            for (int i = 0; i < signatures.getLength(); i++) {
                XMLSignature signature = new XMLSignature((Element) signatures.item(i), "");
                X509Certificate certificate = signature.getKeyInfo() == null ? null
                        : signature.getKeyInfo().getX509Certificate();
                // A single signature with no X509 certificate in KeyInfo, or a single failing
                // signature, rejects the whole document.
                if (certificate == null || !signature.checkSignatureValue(certificate)) {
                    return false;
                }
            }
        } catch (XMLSecurityException ex) {
            LOGGER.log(Level.FINE, "Подпись не прошла проверку", ex);
            return false;
        }
        // Reached only when every signature has passed; zero signatures still gives false.
        return signatures.getLength() > 0;
    }

    private static Element content(Element parent) {
        Element content = first(parent, BASIC_NS, "MessagePrimaryContent");
        // Returns null when there is no MessagePrimaryContent or when it holds no element, e.g.
        // only whitespace text.
        return content == null ? null : firstChild(content);
    }

    private static Element append(Element parent, String ns, String name, String text) {
        Element element = parent.getOwnerDocument().createElementNS(ns, name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    /**
     * Первый потомок с указанным именем (на любой глубине) или null
     */
    private static Element first(Element parent, String ns, String localName) {
        // With ns null, the plain tag name is matched as written, prefix included; otherwise the
        // namespace and local name are matched. The search runs in document order at any depth.
        Node node = ns == null ? parent.getElementsByTagName(localName).item(0)
                : parent.getElementsByTagNameNS(ns, localName).item(0);
        return (Element) node;
    }

    private static String text(Element parent, String ns, String localName) {
        Element element = first(parent, ns, localName);
        // Text of all descendants, trimmed; null when the element is absent.
        return element == null ? null : element.getTextContent().trim();
    }

    private static Element firstChild(Element parent) {
        // Skips text and comment nodes, such as indentation whitespace.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    public static Document newDocument() {
        try {
            // An empty document; the caller builds the root, as call does with the envelope.
            return factory().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Разбор XML (без DOCTYPE) в корневой элемент
     */
    public static Element parse(byte[] xml) throws IOException {
        try {
            // A DOCTYPE in the input makes parsing fail, and the failure comes out as an
            // IOException.
            return factory().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException("Ошибка разбора XML: " + ex.getMessage(), ex);
        }
    }

    public static Element parse(String xml) throws IOException {
        return parse(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Элемент в виде строки XML без декларации
     */
    public static String toXml(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // Encoding only labels the output here, since the result is a String; call encodes it
            // to UTF-8 bytes itself.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static DocumentBuilderFactory factory() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for every getElementsByTagNameNS lookup and for signing;
        // without it, those lookups find nothing.
        factory.setNamespaceAware(true);
        // Rejects any DOCTYPE, so no external entity or entity expansion is processed.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return factory;
    }
}
