// Заменитель СМЭВ 3 для локальных запусков и тестов. Это простой брокер сообщений:
// принимает подписанные SOAP-запросы участников, раскладывает их по очередям и отдаёт
// дальше. Сам он ничего не отвечает: ответы за ведомства даёт человек или тест
// через простой HTTP под /agency.
package smev3.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.XMLConstants;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;
import org.xml.sax.helpers.DefaultHandler;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SmevStandIn {

    static final String TYPES = "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/1.3";
    static final String BASIC = "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/basic/1.3";
    static final String DS = XMLSignature.XMLNS;
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XMLNS = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
    static final String TEXT = "text/plain; charset=UTF-8";
    static final String BAD_SIGNATURE = "Подпись не прошла проверку";
    private static final Logger LOG = Logger.getLogger(SmevStandIn.class.getName());

    // Req — запрос участника к ведомству; Resp — ответ ведомства участнику (содержимое либо
    // причина отказа); Incoming — входящий запрос к участнику с ключом ответа ReplyTo;
    // Reply — ответ участника на входящий запрос; Token — кому выдан ключ ответа и на какой запрос.
    // Содержимое хранится текстом XML: так его можно безопасно читать из разных потоков.
    record Req(String id, String sender, String ns, String content) {}
    record Resp(String id, String originalId, String content, String reject) {}
    record Incoming(String id, String replyTo, String content) {}
    record Reply(String id, String requestId, String sender, String content) {}
    record Token(String cn, String requestId) {}

    /** Ошибка с кодом HTTP; в SOAP код 400 даёт soap:Client, прочие — soap:Server. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Map<String, Req> pending = new LinkedHashMap<>();
    private final Map<String, List<Resp>> responses = new HashMap<>();
    private final Map<String, List<Incoming>> incoming = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private final Set<String> usedIds = new HashSet<>();

    public static void main(String[] args) throws IOException {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tF %1$tT %4$s %5$s%6$s%n");
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
        SmevStandIn broker = new SmevStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/smev", broker::handleSmev);
        server.createContext("/agency", broker::handleAgency);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("SMEV stand-in on port " + port);
        System.out.flush();
    }

    // ---------- состояние (все изменения под общей блокировкой) ----------

    private synchronized void sendRequest(String id, String cn, String ns, String content) throws Fail {
        if (!usedIds.add(id)) throw new Fail(400, "MessageID уже использован: " + id);
        pending.put(id, new Req(id, cn, ns, content));
    }

    private synchronized String answer(String requestId, String content, String reject) throws Fail {
        Req r = pending.remove(requestId);
        if (r == null) throw new Fail(404, "Нет ожидающего запроса с MessageID " + requestId);
        String id = newId();
        responses.computeIfAbsent(r.sender(), k -> new ArrayList<>()).add(new Resp(id, r.id(), content, reject));
        return id;
    }

    private synchronized String addIncoming(String cn, String content) {
        String id = newId();
        incoming.computeIfAbsent(cn, k -> new ArrayList<>()).add(new Incoming(id, UUID.randomUUID().toString(), content));
        return id;
    }

    private synchronized Resp firstResponse(String cn) {
        List<Resp> list = responses.getOrDefault(cn, List.of());
        return list.isEmpty() ? null : list.get(0);
    }

    private synchronized Incoming firstIncoming(String cn) {
        List<Incoming> list = incoming.getOrDefault(cn, List.of());
        if (list.isEmpty()) return null;
        Incoming in = list.get(0);
        tokens.put(in.replyTo(), new Token(cn, in.id()));
        return in;
    }

    private synchronized void sendResponse(String id, String cn, String to, String content) throws Fail {
        Token t = tokens.get(to);
        if (t == null || !t.cn().equals(cn)) throw new Fail(400, "Неизвестный адресат To: " + to);
        if (!usedIds.add(id)) throw new Fail(400, "MessageID уже использован: " + id);
        replies.add(new Reply(id, t.requestId(), cn, content));
    }

    private synchronized void ack(String cn, String id) throws Fail {
        boolean removed = responses.getOrDefault(cn, new ArrayList<>()).removeIf(r -> r.id().equals(id))
                | incoming.getOrDefault(cn, new ArrayList<>()).removeIf(r -> r.id().equals(id));
        if (!removed) throw new Fail(400, "Нет неподтверждённого сообщения " + id + " для " + cn);
    }

    private synchronized List<Req> pendingList() { return new ArrayList<>(pending.values()); }

    private synchronized List<Reply> replyList() { return new ArrayList<>(replies); }

    private String newId() {
        String id;
        do {
            id = UUID.randomUUID().toString();
        } while (!usedIds.add(id));
        return id;
    }

    // ---------- SOAP: POST /smev ----------

    private void handleSmev(HttpExchange exchange) throws IOException {
        boolean here = exchange.getRequestURI().getPath().equals("/smev");
        if (!here || !exchange.getRequestMethod().equals("POST")) {
            String text = here ? "Нужен метод POST" : "Нет такого адреса";
            reply(exchange, here ? 405 : 404, TEXT, text.getBytes(UTF_8), text);
            return;
        }
        String note = "";
        Document out = newDocument();
        Element body = envelope(out);
        int code = 200;
        try {
            note = operation(parse(exchange.getRequestBody().readAllBytes()), body);
        } catch (Exception e) {
            boolean client = e instanceof Fail f && f.code == 400;
            String text = e instanceof Fail ? e.getMessage() : "Внутренняя ошибка заменителя СМЭВ: " + e;
            if (!client) LOG.log(Level.WARNING, text, e);
            out = newDocument();
            Element fault = add(envelope(out), SOAP, "Fault", null);
            add(fault, null, "faultcode", client ? "soap:Client" : "soap:Server");
            add(fault, null, "faultstring", text);
            code = 500;
            note = (note + " отказ: " + text).trim();
        }
        reply(exchange, code, "text/xml; charset=UTF-8", write(out, true), note);
    }

    /** Выполняет операцию, дописывает ответ в body и возвращает строку для журнала. */
    private String operation(Document in, Element body) throws Fail {
        Element root = in.getDocumentElement();
        if (!SOAP.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName())) {
            throw new Fail(400, "Ожидался конверт SOAP 1.1");
        }
        List<Element> ops = children(need(root, SOAP, "Body"));
        Element op = ops.isEmpty() ? null : ops.get(0);
        String name = op == null || !TYPES.equals(op.getNamespaceURI()) ? "?" : op.getLocalName();
        switch (name) {
            case "SendRequestRequest" -> {
                Element data = need(op, TYPES, "SenderProvidedRequestData");
                String cn = verify(op, data);
                String id = text(data, TYPES, "MessageID");
                Element content = content(data);
                sendRequest(id, cn, String.valueOf(content.getNamespaceURI()), serialize(content));
                // SMEV 3 puts more metadata into MessageMetadata and adds its own SMEVSignature to
                // this reply. Here the reply holds only MessageId and no signature.
                add(add(add(body, TYPES, "SendRequestResponse", null), TYPES, "MessageMetadata", null),
                        TYPES, "MessageId", id);
                return name + " от " + cn + ", MessageID " + id;
            }
            case "GetResponseRequest" -> {
                // MessageTypeSelector is only checked as the signed element. Unlike SMEV 3, which
                // can filter by the namespace and root element given in the selector, this returns
                // the participant's first response of any type.
                String cn = verify(op, need(op, BASIC, "MessageTypeSelector"));
                Element res = add(body, TYPES, "GetResponseResponse", null);
                Resp r = firstResponse(cn);
                if (r != null) {
                    // The response message carries no SMEV metadata or SMEVSignature, unlike SMEV
                    // 3, which signs the messages it delivers.
                    Element resp = add(add(res, TYPES, "ResponseMessage", null), TYPES, "Response", null);
                    add(resp, TYPES, "OriginalMessageId", r.originalId());
                    Element data = add(resp, TYPES, "SenderProvidedResponseData", null);
                    add(data, TYPES, "MessageID", r.id());
                    add(data, TYPES, "To", cn);
                    if (r.reject() == null) {
                        add(data, BASIC, "MessagePrimaryContent", null).appendChild(importXml(body, r.content()));
                    } else {
                        Element rej = add(data, TYPES, "RequestRejected", null);
                        // The code is always OTHER, and the description is the raw text posted to
                        // reject. In SMEV 3, the agency chooses the rejection reason code itself.
                        add(rej, TYPES, "RejectionReasonCode", "OTHER");
                        add(rej, TYPES, "RejectionReasonDescription", r.reject());
                    }
                }
                return name + " от " + cn + (r == null ? ": пусто" : ": ответ " + r.id());
            }
            case "GetRequestRequest" -> {
                String cn = verify(op, need(op, BASIC, "MessageTypeSelector"));
                Element res = add(body, TYPES, "GetRequestResponse", null);
                Incoming r = firstIncoming(cn);
                if (r != null) {
                    Element req = add(add(res, TYPES, "RequestMessage", null), TYPES, "Request", null);
                    Element data = add(req, TYPES, "SenderProvidedRequestData", null);
                    add(data, TYPES, "MessageID", r.id());
                    add(data, BASIC, "MessagePrimaryContent", null).appendChild(importXml(body, r.content()));
                    add(req, TYPES, "ReplyTo", r.replyTo());
                }
                return name + " от " + cn + (r == null ? ": пусто" : ": запрос " + r.id());
            }
            case "SendResponseRequest" -> {
                Element data = need(op, TYPES, "SenderProvidedResponseData");
                String cn = verify(op, data);
                String id = text(data, TYPES, "MessageID");
                sendResponse(id, cn, text(data, TYPES, "To"), serialize(content(data)));
                add(add(add(body, TYPES, "SendResponseResponse", null), TYPES, "MessageMetadata", null), TYPES, "MessageId", id);
                return name + " от " + cn + ", MessageID " + id;
            }
            case "AckRequest" -> {
                Element target = need(op, BASIC, "AckTargetMessage");
                String cn = verify(op, target);
                String id = target.getTextContent().trim();
                ack(cn, id);
                add(body, TYPES, "AckResponse", null);
                return name + " от " + cn + ", MessageID " + id;
            }
            default -> throw new Fail(400, "Неизвестная операция: " + (op == null ? "нет" : op.getTagName()));
        }
    }

    /** Проверяет подпись ЭП-ОВ над элементом signed и возвращает CN подписавшего. */
    private static String verify(Element op, Element signed) throws Fail {
        Element holder = child(op, TYPES, "CallerInformationSystemSignature");
        Element signatureElement = holder == null ? null : child(holder, DS, "Signature");
        if (signatureElement == null) throw new Fail(400, BAD_SIGNATURE + ": подписи нет");
        markIds(op.getOwnerDocument().getDocumentElement(), new HashSet<>());
        try {
            Element keyInfo = need(signatureElement, DS, "KeyInfo");
            String base64 = text(need(keyInfo, DS, "X509Data"), DS, "X509Certificate");
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            // The signature is checked with the JDK's javax.xml.crypto implementation, so only the
            // algorithms it knows, such as RSA, are accepted. SMEV 3 works with GOST signatures,
            // and the CryptoPro provider classes beside this file register no algorithms.
            DOMValidateContext ctx = new DOMValidateContext(KeySelector.singletonKeySelector(cert.getPublicKey()), signatureElement);
            XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            List<Reference> refs = signature.getSignedInfo().getReferences();
            String id = signed.getAttributeNS(null, "Id");
            if (id.isEmpty() || refs.size() != 1 || !("#" + id).equals(refs.get(0).getURI())) {
                throw new Fail(400, "подписан не элемент " + signed.getLocalName());
            }
            if (!signature.validate(ctx)) throw new Fail(400, "подпись или хэш не совпадают");
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) return rdn.getValue().toString();
            }
            throw new Fail(400, "в сертификате нет CN");
        } catch (Exception e) {
            throw new Fail(400, BAD_SIGNATURE + ": " + e.getMessage());
        }
    }

    /** Помечает атрибуты Id как идентификаторы; повторяющиеся Id не допускаются. */
    private static void markIds(Element e, Set<String> seen) throws Fail {
        if (e.hasAttributeNS(null, "Id")) {
            if (!seen.add(e.getAttributeNS(null, "Id"))) throw new Fail(400, "Повторяющийся Id: " + e.getAttributeNS(null, "Id"));
            e.setIdAttributeNS(null, "Id", true);
        }
        for (Element c : children(e)) markIds(c, seen);
    }

    private static Element content(Element data) throws Fail {
        List<Element> list = children(need(data, BASIC, "MessagePrimaryContent"));
        if (list.size() != 1) throw new Fail(400, "MessagePrimaryContent должен содержать ровно один элемент");
        return list.get(0);
    }

    // ---------- ведомства: /agency ----------

    private void handleAgency(HttpExchange exchange) throws IOException {
        String requestMethod = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        String type = TEXT;
        int code = 200;
        byte[] out;
        try {
            if (path.equals("/agency/requests") || path.equals("/agency/responses")) {
                requireMethod(requestMethod, "GET");
                String ns = query(exchange, "namespace");
                Document d = newDocument();
                if (path.endsWith("requests")) {
                    Element list = add(d, null, "Requests", null);
                    for (Req r : pendingList()) {
                        if (ns == null || ns.equals(r.ns())) {
                            item(list, "Request", r.content(), "MessageID", r.id(), "Sender", r.sender(), "Namespace", r.ns());
                        }
                    }
                } else {
                    Element list = add(d, null, "Responses", null);
                    for (Reply r : replyList()) {
                        item(list, "Response", r.content(), "MessageID", r.id(), "RequestMessageID", r.requestId(),
                                "Sender", r.sender());
                    }
                }
                out = write(d, true);
                type = "application/xml; charset=UTF-8";
            } else if (segments.length == 5 && segments[2].equals("requests") && (segments[4].equals("answer") || segments[4].equals("reject"))) {
                requireMethod(requestMethod, "POST");
                byte[] in = exchange.getRequestBody().readAllBytes();
                out = (segments[4].equals("answer") ? answer(segments[3], serialize(parse(in).getDocumentElement()), null)
                        : answer(segments[3], null, new String(in, UTF_8))).getBytes(UTF_8);
            } else if (segments.length == 5 && segments[2].equals("participants") && segments[4].equals("requests")) {
                requireMethod(requestMethod, "POST");
                out = addIncoming(segments[3], serialize(parse(exchange.getRequestBody().readAllBytes()).getDocumentElement()))
                        .getBytes(UTF_8);
            } else {
                throw new Fail(404, "Нет такого адреса: " + path);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.getMessage().getBytes(UTF_8);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Внутренняя ошибка заменителя СМЭВ", e);
            code = 500;
            out = ("Внутренняя ошибка: " + e).getBytes(UTF_8);
        }
        reply(exchange, code, type, out, code == 200 ? "" : new String(out, UTF_8));
    }

    /** Элемент списка для ведомств: атрибуты попарно «имя, значение», внутри — содержимое. */
    private static void item(Element list, String name, String content, String... attrs) throws Fail {
        Element e = add(list, null, name, null);
        for (int i = 0; i < attrs.length; i += 2) e.setAttribute(attrs[i], attrs[i + 1]);
        e.appendChild(importXml(list, content));
    }

    private static void requireMethod(String actual, String expected) throws Fail {
        if (!actual.equals(expected)) throw new Fail(405, "Нужен метод " + expected);
    }

    private static String query(HttpExchange exchange, String name) {
        String q = exchange.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body, String note) throws IOException {
        LOG.info(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code + (note.isEmpty() ? "" : " " + note));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
    }

    // ---------- XML ----------

    /** Разборщик с учётом пространств имён; DOCTYPE запрещён. */
    private static DocumentBuilder builder() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setXIncludeAware(false);
            f.setExpandEntityReferences(false);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // без печати ошибок разбора в stderr
            return builder;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Document parse(byte[] data) throws Fail {
        try {
            return builder().parse(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new Fail(400, "Тело не является правильным XML: " + e.getMessage());
        }
    }

    static Document newDocument() { return builder().newDocument(); }

    /** Конверт SOAP 1.1 с объявленными пространствами имён; возвращает soap:Body. */
    private static Element envelope(Document d) {
        Element env = add(d, SOAP, "Envelope", null);
        env.setAttributeNS(XMLNS, "xmlns:ns1", TYPES);
        env.setAttributeNS(XMLNS, "xmlns:ns2", BASIC);
        return add(env, SOAP, "Body", null);
    }

    private static Element add(Node parent, String ns, String name, String text) {
        Document d = parent instanceof Document doc ? doc : parent.getOwnerDocument();
        String prefix = ns == null ? "" : TYPES.equals(ns) ? "ns1:" : BASIC.equals(ns) ? "ns2:" : "soap:";
        Element e = d.createElementNS(ns, prefix + name);
        if (text != null) e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    static List<Element> children(Node n) {
        List<Element> list = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element e) list.add(e);
        return list;
    }

    static Element child(Node n, String ns, String name) {
        for (Element c : children(n)) if (ns.equals(c.getNamespaceURI()) && name.equals(c.getLocalName())) return c;
        return null;
    }

    static Element need(Node n, String ns, String name) throws Fail {
        Element c = child(n, ns, name);
        if (c == null) throw new Fail(400, "Нет элемента " + name);
        return c;
    }

    static String text(Node n, String ns, String name) throws Fail {
        String s = need(n, ns, name).getTextContent().trim();
        if (s.isEmpty()) throw new Fail(400, "Пустой элемент " + name);
        return s;
    }

    /** Текст элемента; объявления пространств имён предков (кроме транспортных) переносятся на сам элемент. */
    static String serialize(Element e) {
        for (Node a = e.getParentNode(); a instanceof Element ae; a = a.getParentNode()) {
            NamedNodeMap attrs = ae.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr x = (Attr) attrs.item(i);
                if (XMLNS.equals(x.getNamespaceURI()) && !e.hasAttributeNS(XMLNS, x.getLocalName())
                        && !Set.of(SOAP, TYPES, BASIC, DS).contains(x.getValue())) {
                    e.setAttributeNS(XMLNS, x.getName(), x.getValue());
                }
            }
        }
        return new String(write(e, false), UTF_8);
    }

    private static Node importXml(Node target, String xml) throws Fail {
        Document d = target instanceof Document doc ? doc : target.getOwnerDocument();
        return d.importNode(parse(xml.getBytes(UTF_8)).getDocumentElement(), true);
    }

    static byte[] write(Node n, boolean declaration) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            t.transform(new DOMSource(n), new StreamResult(bytes));
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
