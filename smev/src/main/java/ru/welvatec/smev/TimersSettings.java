/*
 * Process-wide singleton that holds the settings shared by the three polling timers. Every field
 * is volatile, so a value written on one thread is seen by the timer threads. An example is the
 * stop flag, which SmevOnePoolTimer sets and SmevCheckPoolQueueTimer clears.
 */
package ru.welvatec.smev;

import java.util.List;

/**
 * Настройки таймеров опроса очередей СМЭВ 3 (интервалы в секундах)
 */
public class TimersSettings {

    /**
     * Created eagerly; because the constructor is private, getInstance is the only way to get the
     * instance.
     */
    private static final TimersSettings INSTANCE = new TimersSettings();

    /**
     * Until a setter runs, flags are false, intervals and counts are zero, and abonent lists are
     * empty immutable lists. In that state the timers create no timer and poll no one.
     */
    private volatile boolean smev3OnePoolActivity;
    /**
     * Given in seconds; each timer multiplies it by 1000 to get milliseconds.
     */
    private volatile long smev3OnePoolInterval;
    private volatile List<String> smev3OnePoolAbonent = List.of();
    private volatile boolean smev3ReceivePoolActivity;
    private volatile long smev3ReceivePoolInterval;
    private volatile List<String> smev3ReceivePoolAbonent = List.of();
    /**
     * Limit of consecutive failures for answer polling, read by SmevOnePoolTimer.
     */
    private volatile long smev3OnePoolErrorScorer;
    /**
     * Batch size per abonent per tick, used by both the answer timer and the incoming-request
     * timer.
     */
    private volatile long smev3OnePoolAmount;

    /**
     * Опрос очереди ответов остановлен по достижении предела ошибок
     */
    private volatile boolean smev3StopByErrorLimit;

    private TimersSettings() {
    }

    public static TimersSettings getInstance() {
        return INSTANCE;
    }

    public boolean isSmev3OnePoolActivity() {
        return smev3OnePoolActivity;
    }

    public void setSmev3OnePoolActivity(boolean smev3OnePoolActivity) {
        this.smev3OnePoolActivity = smev3OnePoolActivity;
    }

    public long getSmev3OnePoolInterval() {
        return smev3OnePoolInterval;
    }

    public void setSmev3OnePoolInterval(long smev3OnePoolInterval) {
        this.smev3OnePoolInterval = smev3OnePoolInterval;
    }

    public List<String> getSmev3OnePoolAbonent() {
        return smev3OnePoolAbonent;
    }

    /**
     * The list is stored as given, without copying.
     */
    public void setSmev3OnePoolAbonent(List<String> smev3OnePoolAbonent) {
        this.smev3OnePoolAbonent = smev3OnePoolAbonent;
    }

    public boolean isSmev3ReceivePoolActivity() {
        return smev3ReceivePoolActivity;
    }

    public void setSmev3ReceivePoolActivity(boolean smev3ReceivePoolActivity) {
        this.smev3ReceivePoolActivity = smev3ReceivePoolActivity;
    }

    public long getSmev3ReceivePoolInterval() {
        return smev3ReceivePoolInterval;
    }

    public void setSmev3ReceivePoolInterval(long smev3ReceivePoolInterval) {
        this.smev3ReceivePoolInterval = smev3ReceivePoolInterval;
    }

    public List<String> getSmev3ReceivePoolAbonent() {
        return smev3ReceivePoolAbonent;
    }

    public void setSmev3ReceivePoolAbonent(List<String> smev3ReceivePoolAbonent) {
        this.smev3ReceivePoolAbonent = smev3ReceivePoolAbonent;
    }

    public long getSmev3OnePoolErrorScorer() {
        return smev3OnePoolErrorScorer;
    }

    public void setSmev3OnePoolErrorScorer(long smev3OnePoolErrorScorer) {
        this.smev3OnePoolErrorScorer = smev3OnePoolErrorScorer;
    }

    public long getSmev3OnePoolAmount() {
        return smev3OnePoolAmount;
    }

    public void setSmev3OnePoolAmount(long smev3OnePoolAmount) {
        this.smev3OnePoolAmount = smev3OnePoolAmount;
    }

    public boolean isSmev3StopByErrorLimit() {
        return smev3StopByErrorLimit;
    }

    public void setSmev3StopByErrorLimit(boolean smev3StopByErrorLimit) {
        this.smev3StopByErrorLimit = smev3StopByErrorLimit;
    }
}
