/*
 * Polls the SMEV 3 incoming-request queue on a non-persistent interval timer for each configured
 * abonent that exists. Unlike answer polling, failures here are only logged; nothing counts them
 * and no stop flag is set.
 */
package ru.welvatec.smev;

import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;

import java.util.logging.Level;
import java.util.logging.Logger;

import ru.welvatec.smev.exchange.SmevMessageService;

/**
 * Опрос очереди входящих запросов СМЭВ 3 (GetRequestRequest) для абонентов
 * smev3.receive_queue_pool.abonent
 */
@Singleton
public class SmevReceivePoolTimer {

    private static final Logger LOGGER = Logger.getLogger(SmevReceivePoolTimer.class.getName());

    @Resource
    TimerService timerService;

    @EJB
    Config config;

    @EJB
    SmevMessageService messageService;

    public void init() {
        TimersSettings settings = TimersSettings.getInstance();
        if (settings.isSmev3ReceivePoolActivity()) {
            long interval = settings.getSmev3ReceivePoolInterval() * 1000;
            // The interval is converted from seconds to milliseconds for both the first delay and
            // the period.
            timerService.createIntervalTimer(interval, interval, new TimerConfig(null, false));
            LOGGER.info("Запущен опрос очереди входящих запросов СМЭВ 3, интервал "
                    + settings.getSmev3ReceivePoolInterval() + " с");
        }
    }

    @Timeout
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void poll() {
        TimersSettings settings = TimersSettings.getInstance();
        for (String abonent : settings.getSmev3ReceivePoolAbonent()) {
            if (!config.abonentExists(abonent)) {
                continue;
            }
            try {
                // The batch limit is smev3OnePoolAmount. The loop ends when the limit is reached
                // or receiveRequest returns false. For example, amount 5 with two waiting requests
                // makes three calls, and the third returns false.
                for (long i = 0; i < settings.getSmev3OnePoolAmount() && messageService.receiveRequest(abonent); i++) {
                    LOGGER.fine("Принят входящий запрос для абонента " + abonent);
                }
            } catch (Exception ex) {
                // A failure ends only this abonent's batch; the remaining abonents are still
                // polled on the same tick.
                LOGGER.log(Level.WARNING, "Ошибка опроса очереди входящих запросов СМЭВ 3 для абонента " + abonent, ex);
            }
        }
    }
}
