package com.cyritro.countdown.task;

/**
 * The texts CountdownInfoTask works out in the background: the time until the target, the place
 * or zone label and the creation date.
 */
public class CountdownInfo {
    private final String timeUntil;
    private final String label;
    private final String createdText;

    public CountdownInfo(String timeUntil, String label, String createdText) {
        this.timeUntil = timeUntil;
        this.label = label;
        this.createdText = createdText;
    }

    public String getTimeUntil() {
        return timeUntil;
    }

    public String getLabel() {
        return label;
    }

    public String getCreatedText() {
        return createdText;
    }
}
