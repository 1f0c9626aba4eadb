/*
 * Inserts beacon rows; a repeated eventId aborts the insert.
 */
package com.renvodex.te2.core.db;

import androidx.room.Dao;
import androidx.room.Insert;

import com.renvodex.te2.core.entity.BeaconsEntity;

@Dao
public interface BeaconsDAO {
    @Insert
    void insertLogBeacon(BeaconsEntity entity);
}
