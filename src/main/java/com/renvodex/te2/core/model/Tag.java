/*
 * A POI tag. The short constructors set the displayed parts, and the virtual-queue constructor
 * picks fallbacks before delegating. equals and hashCode use only label, value, valueLabel, type,
 * uiVisible and displayOrder, so tags that differ in icon, action, icons, useByTime or
 * cancellability count as equal.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A label and value shown on a point of interest (wait time, status, virtual queue...).
 */
public class Tag implements Serializable {
    public Icon icon;
    public String label;
    public String value;
    public String valueLabel;
    public String type;
    public boolean uiVisible;
    public String useByTime;
    public boolean isCancellable;
    public int displayOrder;
    public Action action;
    public List<Image> icons;

    public Tag() {
    }

    public Tag(Icon icon, String label, String value, String valueLabel, String type, boolean uiVisible) {
        this.icon = icon;
        this.label = label;
        this.value = value;
        this.valueLabel = valueLabel;
        this.type = type;
        this.uiVisible = uiVisible;
    }

    /**
     * A virtual-queue reservation tag: valueLabel holds the entry time, and the use-by time comes
     * from useByCalendarTime or else subLabelText.
     */
    public Tag(Icon icon, String label, String value, String valueLabel, String type, boolean uiVisible,
               String subLabelText, String calendarTime, Boolean isFixedTime, String useByCalendarTime,
               boolean cancelable) {
        // A given valueLabel wins; only a null valueLabel falls back to calendarTime.
        this(icon, label, value, valueLabel != null ? valueLabel : calendarTime, type, uiVisible);
        // Same fallback rule: with useByCalendarTime null and subLabelText "Use by 3pm", useByTime
        // becomes "Use by 3pm".
        this.useByTime = useByCalendarTime != null ? useByCalendarTime : subLabelText;
        this.isCancellable = cancelable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tag)) return false;
        Tag tag = (Tag) o;
        return uiVisible == tag.uiVisible && displayOrder == tag.displayOrder
                && Objects.equals(label, tag.label) && Objects.equals(value, tag.value)
                && Objects.equals(valueLabel, tag.valueLabel) && Objects.equals(type, tag.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal tags land in one bucket.
        return Objects.hash(label, value, valueLabel, type, uiVisible, displayOrder);
    }
}
