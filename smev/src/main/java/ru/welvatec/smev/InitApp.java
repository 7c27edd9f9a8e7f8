/*
 * At deployment the container creates this startup singleton and calls loadConfiguration once
 * after injection. It loads the configuration, fills the namespace set and the request namespace
 * map from the service, and then starts the three timers. The method runs outside any transaction.
 */
package ru.welvatec.smev;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;

/**
 * Класс, который отвечает за чтение конфигурации при деплое
 */
@Singleton
@Startup
public class InitApp {

    @EJB
    Config config;

    @EJB
    SmevOnePoolTimer smevOnePoolTimer;

    @EJB
    SmevReceivePoolTimer smevReceivePoolTimer;

    @EJB
    SmevCheckPoolQueueTimer smevCheckPoolQueueTimer;

    @EJB
    SmevService smevService;

    @PostConstruct
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public synchronized void loadConfiguration() {
        // Сначала загружаем конфигурацию
        this.config.loadConfiguration();
        // Далее читаем конфигурацию из сервиса
        this.config.getAvailableNamespaces().addAll(this.smevService.getAllAvailableURNs());
        this.config.getAvailableRequestsNamespaces().putAll(this.smevService.getAllAvailableRequestsForFilesModule());

        // И запускаем сами таймеры
        this.smevOnePoolTimer.init();
        this.smevReceivePoolTimer.init();
        this.smevCheckPoolQueueTimer.init();

    }
}
