/*
 * While answer polling is halted by the error limit, this timer tries one answer receive for the
 * first configured abonent that exists. If that succeeds, it clears the shared stop flag in
 * TimersSettings, and SmevOnePoolTimer resumes polling. init must be called before any timer
 * exists.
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

import java.util.logging.Logger;

import ru.welvatec.smev.exchange.SmevMessageService;

/**
 * Проверяет очередь ответов СМЭВ 3, пока ее опрос остановлен по пределу ошибок: одним опросом для
 * абонента smev3.one_queue_pool.abonent (с интервалом пула одной очереди). Опрос возобновляется,
 * только когда проверка прошла успешно.
 */
@Singleton
public class SmevCheckPoolQueueTimer {

    private static final Logger LOGGER = Logger.getLogger(SmevCheckPoolQueueTimer.class.getName());

    @Resource
    TimerService timerService;

    @EJB
    Config config;

    @EJB
    SmevMessageService messageService;

    public void init() {
        TimersSettings settings = TimersSettings.getInstance();
        if (settings.isSmev3OnePoolActivity()) {
            // Uses the answer-pool interval, given in seconds. For example, 30 becomes a 30000 ms
            // first delay and period. The timer is non-persistent.
            long interval = settings.getSmev3OnePoolInterval() * 1000;
            timerService.createIntervalTimer(interval, interval, new TimerConfig(null, false));
        }
    }

    @Timeout
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void check() {
        TimersSettings settings = TimersSettings.getInstance();
        // Nothing to do while answer polling is running normally.
        if (!settings.isSmev3StopByErrorLimit()) {
            return;
        }
        // Only the first existing abonent is tried, whatever the result, because of the return
        // after the try.
        for (String abonent : settings.getSmev3OnePoolAbonent()) {
            if (config.abonentExists(abonent)) {
                try {
                    messageService.receiveAnswer(abonent);
                    // Any receive that completes without an exception counts as success, even if
                    // no answer was waiting.
                    settings.setSmev3StopByErrorLimit(false);
                    LOGGER.info("Опрос очереди ответов СМЭВ 3 возобновлен");
                } catch (Exception ex) {
                    LOGGER.warning("Проверка очереди ответов СМЭВ 3 для абонента " + abonent
                            + " не прошла, опрос остается остановленным: " + ex.getMessage());
                }
                return;
            }
        }
    }
}
