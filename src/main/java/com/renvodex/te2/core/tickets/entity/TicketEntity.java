/*
 * Room entity for the tickets table, which Room reads and fills through the getters and setters.
 */
package com.renvodex.te2.core.tickets.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One cached ticket: its keys, and the whole ticket as JSON. */
@Entity(tableName = "tickets")
public class TicketEntity {
    /**
     * Room needs a non-null primary key, and saving two rows with the same id conflicts.
     */
    @PrimaryKey
    @NonNull
    private String ticketId = "";
    private String customerId;
    private String ticketState;
    /**
     * Holds the whole serialised ticket; customerId and ticketState sit beside it as their own
     * columns so that queries can filter on them.
     */
    private String json;

    @NonNull
    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(@NonNull String ticketId) {
        this.ticketId = ticketId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getTicketState() {
        return ticketState;
    }

    public void setTicketState(String ticketState) {
        this.ticketState = ticketState;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
