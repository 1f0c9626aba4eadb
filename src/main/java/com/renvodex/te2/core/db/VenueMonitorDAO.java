/*
 * Room data-access interface whose single insert method stores a VenueMonitorEntity row.
 */
package com.renvodex.te2.core.db;

import androidx.room.Dao;
import androidx.room.Insert;

import com.renvodex.te2.core.entity.VenueMonitorEntity;

@Dao
public interface VenueMonitorDAO {
    @Insert
    void monitorNewVenue(VenueMonitorEntity entity);
}
