/*
 * Reads the SMEV module settings from a UTF-8 properties resource named .config beside this class,
 * and lets a file named by a system property replace single keys. loadConfiguration drives
 * everything and runs in order. It merges the two sources and pushes queue timer values into the
 * TimersSettings singleton. It then sets JVM proxy properties and a default Authenticator,
 * registers security providers, and creates log and updater directories through readPath. Finally
 * it builds one Abonent with a loaded KeyBox for each listed id that names a key container. The
 * getters only return what the last load stored, so most give null until loadConfiguration has
 * run.
 */
package ru.welvatec.smev;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xml.security.Init;

import ru.CryptoPro.Crypto.CryptoProvider;
import ru.CryptoPro.JCP.JCP;
import ru.CryptoPro.JCPxml.XmlInit;
import ru.CryptoPro.reprov.RevCheck;
import ru.CryptoPro.ssl.Provider;
import ru.welvatec.eds.KeyBox;
import ru.welvatec.eds.KeyBoxException;
import ru.welvatec.exceptions.ConfigReadException;

/**
 * Конфигурация модуля СМЭВ
 * <p>
 * Загружает настройки, считывает ключи и сертификаты,
 * настраивает автоматические задачи
 */
@Singleton
@LocalBean
public class Config {

    private static final Logger LOGGER = Logger
            .getLogger(Config.class.getName());

    /**
     * Директория, в которую пишутся логи
     */
    private String logPath = null;

    /**
     * Директория, в которую пишутся логи входящих сообщений
     */
    private String logReceivedPath = null;

    /**
     * Абоненты
     */
    private final Map<String, Abonent> abonents = new HashMap<>();

    /**
     * Адрес веб-сервиса СМЭВ
     */
    private URL smevUrl;

    /**
     * Адрес веб-сервиса проставления штампов времени
     */
    private URL tspUrl = null;

    /**
     * Адрес веб-сервиса справочника ГИС ЖКХ
     */
    private String dirProxyUrl;

    /**
     * Признак использования прокси-сервера при работе со справочником ГИС ЖКХ
     */
    private Boolean dirUseProxy = false;

    /**
     * Папка с файлами обновлений справочников
     */
    private String pathUpdate;

    /**
     * Папка с файлами обновлений справочников (успешно)
     */
    private String pathUpdateArhOk;

    /**
     * Папка с файлами обновлений справочников (ошибки)
     */
    private String pathUpdateArhErr;

    /**
     * Периодичность выполнения автоматического онлайн-обновления справочника
     * поставщиков услуг ЖКХ (в миллисекундах)
     */
    private Long onlineUpdateHsRefInterval;

    /**
     * Версия для автоматического онлайн-обновления справочника поставщиков
     * услуг ЖКХ
     */
    private String onlineUpdateHsRefVersion;

    /**
     * Абонент для автоматическоно обновления справочника поставщиков услуг
     * ЖКХ
     */
    private String onlineUpdateHsAbonent;

    /**
     * Whether automatic refresh of the housing services provider directory may use the GetRequest
     * call; it is parsed by stringValueIsTrue, so anything other than a recognised true word gives
     * false.
     */
    private Boolean onlineUpdateHsCanUseGetRequest;

    /**
     * Список идентификаторов абонентов из настройки abonents
     */
    private List<String> abonentsList;

    /**
     * Address, login and password of the exchange folder for SMEV 3 responses; each becomes an
     * empty string, not null, when its key is absent.
     */
    private String smev3FtpUrl;
    private String smev3FtpLogin;
    private String smev3FtpPassword;

    /**
     * Признак использования прокси-сервера при получении выгрузок из сервиса
     * СМЭВ
     */
    private Boolean proxyUse;

    /**
     * Хост для подключения к прокси-серверу для подключения к веб-сервису СМЭВ
     */
    private String proxyHost;

    /**
     * Порт для подключения к прокси-серверу при подключении к веб-сервису СМЭВ
     */
    private Integer proxyPort;

    /**
     * Имя пользователя для прокси-сервера
     */
    private String proxyLogin;

    /**
     * Пароль для прокси-сервера
     */
    private String proxyPassword;

    /**
     * Максимальное количество ответов на запрос в ФССП
     */
    private Integer maxFsspResponses;

    /**
     * When true, a SMEV 3 response is accepted even if the database holds no record of the sent
     * message; false when the key is absent.
     */
    private Boolean takeResponsesWithoutBaseRecord;

    /**
     * Разрешены ли запросы документации (тестовые запросы)
     */
    private Boolean documentationRequestsAllowed;

    /**
     * Пространства имен принимаемых запросов (заполняются при старте)
     */
    private final Set<String> availableNamespaces = new HashSet<>();

    /**
     * Код запроса - пространства имен запроса и ответа (заполняются при старте)
     */
    private final Map<String, RequestNamespaces> availableRequestsNamespaces = new HashMap<>();

    /**
     * Rebuilds the whole configuration and is synchronized, so two reloads on this bean cannot
     * interleave their writes to the fields and the abonent map. IOException, including malformed
     * URLs and directory errors, and KeyBoxException are logged and rethrown as
     * ConfigReadException. A non-numeric interval or count throws NumberFormatException, which is
     * not caught here. A failure partway leaves the fields set so far in place.
     */
    public synchronized void loadConfiguration() {

        // Emptied first so abonents dropped from the settings disappear on reload; other fields
        // are just overwritten below, except dirProxyUrl and dirUseProxy, which only their setters
        // change.
        abonents.clear();

        LOGGER.info("Загрузка конфигурации модуля СМЭВ...");
        try {

            // Order matters: the bundled file is read first, then the alternate file replaces
            // matching keys in the same Properties object, so every read below sees the merged
            // values.
            Properties confProps = loadConfigFile();

            loadAlternateConfiguration(confProps);

            //-------Настройка таймеров----
            // Пул одной очереди СМЭВ3
            boolean smev3OnePoolActivity = "true".equals(confProps
                    .getProperty("smev3.one_queue_pool.activity", "true"));
            // The activity flags are compared with "true" case-sensitively, so "TRUE" or "yes"
            // leave a pool off; the one-queue interval defaults to 60 and the receive pool's to
            // 900.
            long smev3OnePoolInterval = Long.parseLong(
                    confProps.getProperty("smev3.one_queue_pool.interval", "60"));
            String smev3poolAbonents = confProps
                    .getProperty("smev3.one_queue_pool.abonent", "");
            // Whitespace-separated ids; with the default empty value, trim and split give a
            // one-element list holding an empty string, not an empty list. Example: "  a1   b2 "
            // gives [a1, b2].
            List<String> smev3OnePoolAbonent = Arrays.asList(smev3poolAbonents.trim().split("\\s+"));
            // Пул очереди СМЭВ3 ДОБАВЛЕНИЯ
            boolean smev3ReceivePoolActivity = "true".equals(confProps
                    .getProperty("smev3.receive_queue_pool.activity", "false"));
            long smev3ReceivePoolInterval = Long.parseLong(
                    confProps.getProperty("smev3.receive_queue_pool.interval", "900"));
            String smev3AddPoolAbonents = confProps
                    .getProperty("smev3.receive_queue_pool.abonent", "");
            List<String> smev3ReceivePoolAbonent = Arrays.asList(smev3AddPoolAbonents.trim().split("\\s+"));
            // Максимальное количество ошибок очереди СМЭВ3 после который она перестает работать
            long smev3OnePoolErrorScorer = Long.parseLong(
                    confProps.getProperty("smev3.one_queue_pool.error_scorer", "10"));
            // Максимальное количество сообщений в очереди за один цикл 
            long smev3OnePoolAmount = Long.parseLong(
                    confProps.getProperty("smev3.one_queue_pool.amount", "100"));
            
            // Пул одной очереди СМЭВ3
            TimersSettings.getInstance().setSmev3OnePoolActivity(smev3OnePoolActivity);
            // The values go to the shared TimersSettings instance, so a reload changes them for
            // every reader of that singleton.
            TimersSettings.getInstance().setSmev3OnePoolInterval(smev3OnePoolInterval);
            TimersSettings.getInstance().setSmev3OnePoolAbonent(smev3OnePoolAbonent);
            // Пул очереди СМЭВ3 ДОБАВЛЕНИЯ
            TimersSettings.getInstance().setSmev3ReceivePoolActivity(smev3ReceivePoolActivity);
            TimersSettings.getInstance().setSmev3ReceivePoolInterval(smev3ReceivePoolInterval);
            TimersSettings.getInstance().setSmev3ReceivePoolAbonent(smev3ReceivePoolAbonent);
            TimersSettings.getInstance().setSmev3OnePoolErrorScorer(smev3OnePoolErrorScorer);
            TimersSettings.getInstance().setSmev3OnePoolAmount(smev3OnePoolAmount);
           
            // Адрес папки доставки для ответов СМЭВ3
            smev3FtpUrl = confProps.getProperty("smev3.ftp_url", "");
            // Логин для подключения к папке обмена для ответов СМЭВ3
            smev3FtpLogin = confProps.getProperty("smev3.ftp_login", "");
            // Пароль для подключения к папке обмена для ответов СМЭВ3
            smev3FtpPassword = confProps.getProperty("smev3.ftp_password", "");

            // Настройка прокси для получения выгрузок из сервиса СМЭВ
            String tmp = confProps.getProperty("smev.proxy.url");
            // The proxy is used only when smev.proxy is a true word and smev.proxy.url is
            // non-empty; a URL without the flag is ignored.
            if (stringValueIsTrue(confProps.getProperty("smev.proxy"))
                    && tmp != null && !"".equals(tmp)) {
                proxyUse = true;
                // Host, port and optional credentials all come from the URL itself; for example,
                // user info "u:p" and port 3128 give login u, password p and port 3128.
                URL proxyUrl = new URL(tmp);
                proxyHost = proxyUrl.getHost();
                // Без порта в адресе прокси - порт протокола по умолчанию
                proxyPort = proxyUrl.getPort() == -1 ? proxyUrl.getDefaultPort() : proxyUrl.getPort();

                // Настройка прокси для последующих подключений
                Properties p = System.getProperties();
                // System.getProperties returns the live system Properties, so these puts take
                // effect at once; only the http.* keys are set here.
                p.put("http.proxyHost", proxyHost);
                p.put("http.proxyPort", String.valueOf(proxyPort));

                tmp = proxyUrl.getUserInfo();
                if (tmp != null && !"".equals(tmp)) {
                    // User info with no colon yields an empty password.
                    String[] userInfo = tmp.split(":");
                    proxyLogin = userInfo[0];
                    proxyPassword = userInfo.length > 1 ? userInfo[1] : "";

                    p.put("http.proxyUser", proxyLogin);
                    p.put("http.proxyPassword", proxyPassword);
                    LOGGER.info("...Прокси: хост " + proxyUrl.getHost()
                            + "; порт " + proxyPort + "; пользователь "
                            + userInfo[0]);
                    // Replaces the JVM-wide default Authenticator, which affects every java.net
                    // connection in the process.
                    Authenticator.setDefault(new Authenticator() {

                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            // Answers only proxy challenges. At challenge time it reads
                            // <protocol>.proxyHost, Port, User and Password from the system
                            // properties and returns credentials only when the challenging host
                            // and port match. Otherwise it returns null and no credentials are
                            // sent. Example: an http challenge from the configured host on port
                            // 3128 matches http.proxyPort "3128"; an https challenge gets null
                            // unless https.* keys are set.
                            if (getRequestorType()
                                    == Authenticator.RequestorType.PROXY) {
                                String prot = getRequestingProtocol()
                                        .toLowerCase();
                                String host = System
                                        .getProperty(prot + ".proxyHost", "");
                                String port = System
                                        .getProperty(prot + ".proxyPort", "80");
                                String user = System
                                        .getProperty(prot + ".proxyUser", "");
                                String password = System.getProperty(
                                        prot + ".proxyPassword", "");

                                if (getRequestingHost().equalsIgnoreCase(host)) {
                                    if (Integer.parseInt(port)
                                            == getRequestingPort()) {
                                        return new PasswordAuthentication(
                                                user,
                                                password.toCharArray());
                                    }
                                }
                            }
                            return null;
                        }
                    });
                } else {
                    // Cleared so a reload without user info does not keep the previous credentials
                    // in these fields.
                    proxyLogin = null;
                    proxyPassword = null;
                    LOGGER.info("...Прокси: хост " + proxyUrl.getHost()
                            + "; порт " + proxyPort);
                }

                // Reinstalls the same object p, which the puts above have already changed.
                System.setProperties(p);

            } else {
                // JVM proxy properties are not touched in this branch, so whatever the system
                // already has applies.
                proxyUse = false;
                LOGGER.info("...Прокси: используются настройки системы");
            }

            // Адрес сервиса штампов времени
            tspUrl = new URL(confProps.getProperty("tsp.url"));
            LOGGER.info("...адрес службы штампов времени: " + tspUrl);

            // папка для журналов обмена
            tmp = confProps.getProperty("smev.jrn.log");
            String tmp1 = confProps.getProperty("smev.jrn.log.path");
            // Exchange logs are written only when the flag is a true word and the path key exists.
            // If the path value is empty, readPath has no default and returns null, and
            // isLogFilesOn then reports logging off.
            if (stringValueIsTrue(tmp)
                    && tmp1 != null) {
                logPath = readPath("smev.jrn.log.path", "каталог журналов обмена", confProps, null);
            } else {
                logPath = null;
            }

            // папка для журналов обмена входящих сообщений
            tmp = confProps.getProperty("smev.jrn.received.log");
            tmp1 = confProps.getProperty("smev.jrn.received.log.path");
            if (stringValueIsTrue(tmp)
                    && tmp1 != null) {
                logReceivedPath = readPath("smev.jrn.received.log.path", "каталог журналов обмена входящих сообщений", confProps, null);
                // An empty received-log path falls back to the general log directory; when general
                // logging is off as well, this stays null.
                if (logReceivedPath == null) {
                    logReceivedPath = logPath;
                }
            } else {
                logReceivedPath = null;
            }

            // Работа с сертификатами
            if (Security.getProvider("JCP") == null) {
                Security.addProvider(new JCP());
            }
            if (Security.getProvider("JTLS") == null) {
                Security.addProvider(new Provider());
            }
            if (Security.getProvider("Crypto") == null) {
                Security.addProvider(new CryptoProvider());
            }
            if (Security.getProvider("RevCheck") == null) {
                Security.addProvider(new RevCheck());
            }

            LOGGER.fine("xmlsec(jar): " + Init.class.getProtectionDomain()
                    .getCodeSource().getLocation().toString());
            // XML signature support is initialised only after the providers above exist.
            XmlInit.init();
            // Checked by the name this instance reports rather than the literal "JCP" used above;
            // when the two names match, this add is skipped.
            JCP jcp = new JCP();
            if (Security.getProvider(jcp.getName()) == null) {
                Security.addProvider(jcp);
            }

            java.security.Provider cryptProvider = null;
            /**
             * Работа с ключом эцп: определение провайдера по имени или имени
             * класса если они указаны в настройках
             */
            String name = confProps.getProperty("crypt.provider.name");
            // crypt.provider.name wins over crypt.provider.class. When neither is set,
            // cryptProvider stays null, is passed as null to KeyBox.Factory.newInstance, and a
            // WARNING is logged below.
            if (name != null && !"".equals(name)) {
                cryptProvider = KeyBox.Factory.providerByName(name);
            } else {
                name = confProps.getProperty("crypt.provider.class");
                if (name != null && !"".equals(name)) {
                    cryptProvider = KeyBox.Factory.providerByClassName(name);
                }
            }

            String keyStore = confProps.getProperty("crypt.keystore");
            // An empty keystore setting is turned into null before it reaches initKeysFromStore.
            if ("".equals(keyStore)) {
                keyStore = null;
            }

            LOGGER.log((cryptProvider == null ? Level.WARNING : Level.INFO),
                    "...Криптопровайдер: "
                    + (cryptProvider == null ? "<не определен>" : cryptProvider.getName())
                    + "; хранилище: " + keyStore);

            //Игнорировать ошибку при отсутствии записи в базе "сообщения отправлены в смэв" при получении ответа от СМЭВ 3
            takeResponsesWithoutBaseRecord = stringValueIsTrue(confProps
                    .getProperty("smev3.take.responses.without.base.record"));

            // Разрешены ли запросы документации
            documentationRequestsAllowed = stringValueIsTrue(confProps
                    .getProperty("documentation.requests.allowed"));

            //адрес веб-сервиса СМЭВ
            smevUrl = new URL(confProps.getProperty("smev3.routing_url"));
            
            //загрузка списка абонентов
            LOGGER.log(Level.INFO,"...Загрузка списка абонентов...");
            
            // The abonents value is split on single spaces, so doubled spaces yield empty ids,
            // which the check below skips.
            String abonentList =  confProps.getProperty("abonents");
            
            for (String id : abonentList.split(" ")){
                if(id!=null&&!"".equals(id)){
                    
                    // Every per-abonent key shares the prefix abonent.<id>, for example
                    // abonent.a1.eds.container.
                    name = "abonent." + id;
            
                    tmp = confProps.getProperty(name + ".eds.container");
                    // An abonent without a key container is logged as SEVERE and left out of the
                    // map.
                    if (tmp != null && !"".equals(tmp)) {

                          String password = confProps.getProperty(name + ".eds.password.alias");

                          // A password alias names a JVM system property that holds the password,
                          // and it takes precedence over the plain eds.password key. If that
                          // system property is absent, null is passed as the container password.
                          if (password != null && !"".equals(password)) {
                              LOGGER.log(Level.FINER, "......пароль на контейнер " + tmp + " взят из алиаса " + password);
                              password = System.getProperty(password);
                          } else {
                              password = confProps.getProperty(name + ".eds.password");
                          }

                          // Each abonent gets its own KeyBox; a container that fails to open
                          // throws KeyBoxException and aborts the whole load, not just this
                          // abonent.
                          KeyBox keyBox = KeyBox.Factory.newInstance(cryptProvider);

                          keyBox.initKeysFromStore(keyStore, tmp, password == null ? null : password.toCharArray());

                          Abonent ab = new Abonent(id, keyBox);

                          ab.setSenderName(confProps.getProperty(name + ".sender.name"));

                          ab.setHsPaymentOrganizationGuid(confProps.getProperty(name + ".gis_gkh.payment-organization-guid"));

                          ab.setGkhInformationSystemId(confProps.getProperty(name + ".gis_gkh.information-system-id"));

                          ab.setGmpSenderIdentifier(confProps.getProperty(name + ".gis_gmp.sender.identifier"));

                          ab.setSenderRole(confProps.getProperty(name + ".gis_gmp.sender.role"));

                          ab.setTestMode(stringValueIsTrue(confProps.getProperty(name + ".testMode")));

                          // A repeated id replaces the earlier entry in the map.
                          abonents.put(id, ab);

                          LOGGER.log(Level.INFO, ("......" + ab));
                          
                          // These updater settings are global keys but are read inside the loop,
                          // once per abonent that has a container. If no abonent has one, the
                          // updater fields keep their previous values. updater.path is mandatory.
                          pathUpdate = readPath("updater.path", "папка обновлений", confProps, null);
                          if (pathUpdate == null) {
                              throw new ConfigReadException("Не задан каталог источника обновлений справочников (ключ updater.path)");
                          }

                          // The archive folders default to arhOk and arhErr under the update
                          // folder, so an update folder U gives U/arhOk; readPath creates them if
                          // absent.
                          pathUpdateArhOk = readPath("updater.path.ok", "папка архива успешных", confProps, new File(pathUpdate, "arhOk"));

                          pathUpdateArhErr = readPath("updater.path.err", "папка архива ошибочных", confProps, new File(pathUpdate, "arhErr"));

                          // Периодичность выполнения автоматического
                          // онлайн-обновления справочника поставщиков услуг ЖКХ
                          String updHsInterval = confProps.getProperty("updater.hs.onlineupdate.interval", "0");
                          // В дни 
                          setOnlineUpdateHsRefIntervalInDays(Long.parseLong(updHsInterval));

                          // The interval is given in days and stored in milliseconds: the default
                          // "0" means disabled, and 2 becomes 172,800,000. The version defaults to
                          // "3".
                          String onlineUpdateHsRefVersion = confProps.getProperty("updater.hs.onlineupdate.version", "3");
                          setOnlineUpdateHsRefVersion(onlineUpdateHsRefVersion);

                          // The abonent for the automatic refresh is blank when unset and is not
                          // checked against the map here.
                          onlineUpdateHsAbonent = confProps.getProperty("updater.hs.onlineupdate.abonent", "").trim();

                          // Флаг использования запоса GetRequest при автоматическом получении 
                          // справочника поставщиков услуг ЖКХ 
                          // (true - если используется при вызове службы, иначе false)
                          onlineUpdateHsCanUseGetRequest = stringValueIsTrue(confProps.getProperty("updater.hs.onlineupdate.get.request.use", "").trim());
                          
                          // Ограничение ответов на запрос в ФССП (по умолчанию 100)
                          maxFsspResponses = Integer.parseInt(confProps.getProperty("smev3.fssp.max.responses", "100"));
                          
                            // Only the literal text "0" is reported as disabled.
                            if ("0".equals(updHsInterval)) {
                                    LOGGER.info("... online-обновление справочника поставщиков услуг ЖКХ выключено.");
                            } else {
                                    LOGGER.info("... периодичность online-обновления справочника поставщиков услуг ЖКХ - "
                                                    + updHsInterval + " дней");
                            }

                          // Rebuilt from the raw abonents value on each pass, so it holds every
                          // token, including empty ones and ids skipped for having no container.
                          abonentsList = Arrays.asList(confProps.getProperty("abonents").split(" "));
                          
                    } else {
                    LOGGER.severe("Абонент " + id + " проигнорирован: нет указания на контейнер ключа и сертификата ЭЦП ");
                    }   //конец if tmp!=null
                }
            } // конец for(String id: abonentList.split(" "))
            
        } catch (IOException | KeyBoxException ex) {
            // The exception is logged with its stack trace before being wrapped, so the cause
            // stays visible even if the caller drops it.
            LOGGER.log(Level.SEVERE, null, ex);
            throw new ConfigReadException("Ошибка при загрузке конфигурации СМЭВ", ex);
        }
        LOGGER.info("Загрузка конфигурации модуля СМЭВ завершена.");
    }

    /**
     * Reads the .config resource relative to this class's package and decodes it as UTF-8;
     * try-with-resources closes both streams. Each call returns a fresh Properties.
     */
    public static Properties loadConfigFile() throws IOException {
        Properties confProps = new Properties();

        try (InputStream is = Config.class.getResourceAsStream(".config");
                Reader rd = new InputStreamReader(is, "UTF-8")) {
            confProps.load(rd);
        }
        return confProps;
    }

    /**
     * Merges the file named by the system property ru.welvatec.jsmev.config.location into
     * confProps in place, key by key; keys found only in confProps are kept. Nothing changes when
     * the property is unset or empty.
     */
    protected static void loadAlternateConfiguration(Properties confProps) throws IOException {
        String altConfSystemProperty = "ru.welvatec.jsmev.config.location";
        Properties altProps = new Properties();

        String altConfPath = System.getProperty(altConfSystemProperty);
        if (altConfPath != null && !"".equals(altConfPath)) {
            LOGGER.info("...Чтение альтернативной конфигурации из " + altConfPath);
            try (InputStream is = Files.newInputStream(Paths.get(altConfPath));
                    Reader rd = new InputStreamReader(is, "UTF-8")) {
                altProps.load(rd);

                for (String propName : altProps.stringPropertyNames()) {
                    // containsKey only chooses the log message; setProperty below replaces the
                    // value either way.
                    if (confProps.containsKey(propName)) {
                        confProps.remove(propName);
                        LOGGER.info("...... значение параметра " + propName + " перекрыто альтернативой");
                    } else {
                        LOGGER.info("...... значение параметра " + propName + " считано из альтернативной конфигурации");
                    }
                    confProps.setProperty(propName, altProps.getProperty(propName));
                }
            }
        } else {
            LOGGER.info("...Альтернативная конфигурация не задана (системное свойство " + altConfSystemProperty + ")");
        }
    }

    /**
     * Case-insensitive match against true, yes, on and the Russian istina, da and vkl (истина, да,
     * вкл), plus the exact string "1". Null and anything else give false; for example, "YES" is
     * true and "0" is false.
     */
    public static boolean stringValueIsTrue(String value) {
        return value != null && ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)
                || "on".equalsIgnoreCase(value) || "истина".equalsIgnoreCase(value) || "да".equalsIgnoreCase(value)
                || "вкл".equalsIgnoreCase(value) || "1".equals(value));
    }

    public String getLogPath() {
        return logPath;
    }

    public URL getTspUrl() {
        return tspUrl;
    }

    public boolean isLogFilesOn() {
        return logPath != null;
    }

    /**
     * Returns null for an unknown id or before loadConfiguration has run.
     */
    public Abonent getAbonent(String id) {
        return abonents.get(id);
    }

    public boolean abonentExists(String id) {
        // Also rejects an id mapped to null, which HashMap allows even though loadConfiguration
        // only stores new Abonent objects.
        return abonents.containsKey(id) && abonents.get(id) != null;
    }

    /**
     * Resolves a directory setting. A non-empty value is parsed as a path, and an unparsable one
     * throws ConfigReadException. An empty or missing value falls back to defaultDir, or returns
     * null when there is none. A missing directory is created with its parents; an existing
     * non-directory throws ConfigReadException. IO errors reach the caller.
     */
    public static String readPath(final String paramName, final String name, final Properties confProps, final File defaultDir) throws IOException {
        String paramValue = confProps.getProperty(paramName);
        String path;
        File file;
        if (paramValue != null && !"".equals(paramValue)) {
            try {
                file = Paths.get(paramValue).toFile();
            } catch (InvalidPathException ex) {
                throw new ConfigReadException("Настройка " + paramName + " заполнена некорректно", ex);
            }
        } else {
            if (defaultDir == null) {
                return null;
            }
            file = defaultDir;
        }

        // Canonicalised before the existence check, so log messages and the returned value use the
        // resolved form.
        path = file.getCanonicalPath();
        if (!file.exists()) {
            LOGGER.log(Level.INFO, "...каталог " + path + " не существует. Пробуем создать.");
            Files.createDirectories(file.toPath());
        } else if (!file.isDirectory()) {
            throw new ConfigReadException("Путь '"
                    + path + "' не найден или не является директорией");
        }
        LOGGER.log(Level.INFO, "..." + name + ": " + path);
        return path;
    }

    public String getDirProxyUrl() {
        return dirProxyUrl;
    }

    /**
     * loadConfiguration never sets this value; only this setter does.
     */
    public void setDirProxyUrl(String dirProxyUrl) {
        this.dirProxyUrl = dirProxyUrl;
    }

    public Boolean getDirUseProxy() {
        return dirUseProxy;
    }

    /**
     * Starts as false, and loadConfiguration does not change it.
     */
    public void setDirUseProxy(Boolean dirUseProxy) {
        this.dirUseProxy = dirUseProxy;
    }

    public String getPathUpdate() {
        return pathUpdate;
    }

    public String getPathUpdateArhOk() {
        return pathUpdateArhOk;
    }

    public String getPathUpdateArhErr() {
        return pathUpdateArhErr;
    }

    public Long getOnlineUpdateHsRefInterval() {
        return onlineUpdateHsRefInterval;
    }

    public void setOnlineUpdateHsRefInterval(Long onlineUpdateHsRefInterval) {
        this.onlineUpdateHsRefInterval = onlineUpdateHsRefInterval;
    }

    public String getOnlineUpdateHsRefVersion() {
        return onlineUpdateHsRefVersion;
    }

    public void setOnlineUpdateHsRefVersion(String onlineUpdateHsRefVersion) {
        this.onlineUpdateHsRefVersion = onlineUpdateHsRefVersion;
    }

    public String getOnlineUpdateHsAbonent() {
        return onlineUpdateHsAbonent;
    }

    /**
     * Uses long arithmetic: 1 day gives 86,400,000 ms and 0 gives 0.
     */
    public void setOnlineUpdateHsRefIntervalInDays(long intervalInDays) {
        // В милисекунды 
        setOnlineUpdateHsRefInterval(intervalInDays * 1000 * 60 * 60 * 24);
    }

    /**
     * Null until an abonent with a container has been loaded.
     */
    public List<String> getAbonentsList() {
        return abonentsList;
    }

    public String getSmev3FtpUrl() {
        return smev3FtpUrl;
    }

    public String getSmev3FtpLogin() {
        return smev3FtpLogin;
    }

    public String getSmev3FtpPassword() {
        return smev3FtpPassword;
    }

    public Boolean getOnlineUpdateHsCanUseGetRequest() {
        return onlineUpdateHsCanUseGetRequest;
    }

    public void setOnlineUpdateHsCanUseGetRequest(Boolean onlineUpdateHsCanUseGetRequest) {
        this.onlineUpdateHsCanUseGetRequest = onlineUpdateHsCanUseGetRequest;
    }

    public Boolean getProxyUse() {
        return proxyUse;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public String getProxyLogin() {
        return proxyLogin;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getLogReceivedPath() {
        return logReceivedPath;
    }

    public boolean isLogReceivedFilesOn() {
        return logReceivedPath != null;
    }

    public Integer getMaxFsspResponses() {
        return maxFsspResponses;
    }

    public Boolean getTakeResponsesWithoutBaseRecord() {
        return takeResponsesWithoutBaseRecord;
    }

    public URL getSmevUrl() {
        return smevUrl;
    }

    public Boolean getDocumentationRequestsAllowed() {
        return documentationRequestsAllowed;
    }

    /**
     * Returns the field itself, not a copy, so additions by callers are visible to everyone;
     * loadConfiguration neither fills nor clears it.
     */
    public Set<String> getAvailableNamespaces() {
        return availableNamespaces;
    }

    /**
     * Like the namespace set, the live map is returned and is left untouched by loadConfiguration.
     */
    public Map<String, RequestNamespaces> getAvailableRequestsNamespaces() {
        return availableRequestsNamespaces;
    }

}
