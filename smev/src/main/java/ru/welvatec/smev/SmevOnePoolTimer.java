/*
 * Polls the SMEV 3 answer queue. On each tick, for each configured abonent that exists, it
 * receives up to smev3OnePoolAmount answers and stops early when none is waiting. Consecutive
 * failures are counted across ticks and abonents. When the count reaches the error scorer, the
 * shared stop flag is set and ticks do nothing until SmevCheckPoolQueueTimer clears it.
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
 * Опрос очереди ответов СМЭВ 3 (GetResponseRequest) для абонентов smev3.one_queue_pool.abonent.
 * Подряд идущие ошибки опроса считаются; по достижении предела (error_scorer) опрос
 * останавливается, пока проверка очереди {@link SmevCheckPoolQueueTimer} не пройдет успешно.
 */
@Singleton
public class SmevOnePoolTimer {

    private static final Logger LOGGER = Logger.getLogger(SmevOnePoolTimer.class.getName());

    @Resource
    TimerService timerService;

    @EJB
    Config config;

    @EJB
    SmevMessageService messageService;

    /**
     * Число ошибок опроса подряд
     */
    private long errorCount;

    /**
     * Must be called before the timer exists. The interval is converted from seconds to
     * milliseconds, so 10 becomes 10000.
     */
    public void init() {
        TimersSettings settings = TimersSettings.getInstance();
        if (settings.isSmev3OnePoolActivity()) {
            long interval = settings.getSmev3OnePoolInterval() * 1000;
            timerService.createIntervalTimer(interval, interval, new TimerConfig(null, false));
            LOGGER.info("Запущен опрос очереди ответов СМЭВ 3, интервал " + settings.getSmev3OnePoolInterval() + " с");
        }
    }

    @Timeout
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void poll() {
        TimersSettings settings = TimersSettings.getInstance();
        // Polling is halted by the error limit; only the check timer clears this flag.
        if (settings.isSmev3StopByErrorLimit()) {
            return;
        }
        for (String abonent : settings.getSmev3OnePoolAbonent()) {
            if (!config.abonentExists(abonent)) {
                continue;
            }
            for (long i = 0; i < settings.getSmev3OnePoolAmount(); i++) {
                try {
                    boolean received = messageService.receiveAnswer(abonent);
                    // Each successful receive resets the count, so only failures in a row count
                    // toward the limit.
                    errorCount = 0;
                    if (!received) {
                        break;
                    }
                } catch (Exception ex) {
                    errorCount++;
                    LOGGER.log(Level.WARNING, "Ошибка опроса очереди ответов СМЭВ 3 для абонента " + abonent
                            + " (" + errorCount + " подряд)", ex);
                    // With a scorer of 3, failures on three ticks in a row stop polling; a scorer
                    // of 0 or 1 stops it on the first failure. The count is reset so that polling
                    // resumed later starts again from zero.
                    if (errorCount >= settings.getSmev3OnePoolErrorScorer()) {
                        errorCount = 0;
                        settings.setSmev3StopByErrorLimit(true);
                        LOGGER.severe("Опрос очереди ответов СМЭВ 3 остановлен: достигнут предел ошибок");
                        return;
                    }
                    // A failure below the limit skips the rest of this abonent's batch and moves
                    // on to the next abonent.
                    break;
                }
            }
        }
    }
}
