package ru.welvatec.smev;

import jakarta.annotation.Resource;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;

import java.util.logging.Logger;

/**
 * Возобновляет опрос очереди ответов СМЭВ 3, остановленный по пределу ошибок
 * (с интервалом пула одной очереди)
 */
@Singleton
public class SmevCheckPoolQueueTimer {

    private static final Logger LOGGER = Logger.getLogger(SmevCheckPoolQueueTimer.class.getName());

    @Resource
    TimerService timerService;

    public void init() {
        TimersSettings settings = TimersSettings.getInstance();
        if (settings.isSmev3OnePoolActivity()) {
            long interval = settings.getSmev3OnePoolInterval() * 1000;
            timerService.createIntervalTimer(interval, interval, new TimerConfig(null, false));
        }
    }

    @Timeout
    public void check() {
        TimersSettings settings = TimersSettings.getInstance();
        if (settings.isSmev3StopByErrorLimit()) {
            settings.setSmev3StopByErrorLimit(false);
            LOGGER.info("Опрос очереди ответов СМЭВ 3 возобновлен");
        }
    }
}
