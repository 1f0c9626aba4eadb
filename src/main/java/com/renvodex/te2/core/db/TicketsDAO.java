/*
 * Stores each ticket as its Gson JSON next to the columns the queries filter on: ticketId,
 * customerId and ticketState. Reads parse the JSON back into Te2Ticket, so any field outside those
 * columns survives only through the JSON.
 */
package com.renvodex.te2.core.db;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.google.gson.Gson;
import com.renvodex.te2.core.tickets.entity.Te2Ticket;
import com.renvodex.te2.core.tickets.entity.TicketEntity;

import java.util.ArrayList;
import java.util.List;

/** The tickets cache: the last list the server gave, per customer. */
@Dao
public abstract class TicketsDAO {
    /**
     * One Gson is shared by every call; Gson instances can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    @Query("SELECT * FROM tickets WHERE customerId = :customerId")
    abstract LiveData<List<TicketEntity>> getTicketEntitiesByCustomerId(String customerId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertTicketEntity(TicketEntity ticketEntity);

    /**
     * A row whose ticketState is NULL is kept, since comparing NULL with 'ACTIVE' is not true.
     */
    @Query("DELETE FROM tickets WHERE customerId = :customerId AND ticketState != 'ACTIVE'")
    public abstract void deleteNotActiveTicketsByCustomer(String customerId);

    @Query("DELETE FROM tickets WHERE ticketId = :ticketId")
    public abstract void deleteTicketById(String ticketId);

    public LiveData<List<Te2Ticket>> getTicketsByCustomerId(String customerId) {
        // Transformations.map maps the whole list again on the main thread each time the table
        // changes, so every JSON is parsed again.
        return Transformations.map(getTicketEntitiesByCustomerId(customerId), entities -> {
            List<Te2Ticket> tickets = new ArrayList<>();
            for (TicketEntity entity : entities) {
                tickets.add(GSON.fromJson(entity.getJson(), Te2Ticket.class));
            }
            return tickets;
        });
    }

    /** A ticket already cached under the same id is replaced. */
    public void logTicket(Te2Ticket ticket) {
        TicketEntity entity = new TicketEntity();
        entity.setTicketId(ticket.getTicketId());
        entity.setCustomerId(ticket.getCustomerId());
        entity.setTicketState(ticket.getTicketState());
        entity.setJson(GSON.toJson(ticket));
        insertTicketEntity(entity);
    }
}
