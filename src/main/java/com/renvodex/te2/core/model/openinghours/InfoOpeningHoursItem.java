package com.renvodex.te2.core.model.openinghours;

import com.renvodex.te2.core.model.InfoDetailItem;

/**
 * The hours link's detail document: the intro and sections of an info detail.
 */
public class InfoOpeningHoursItem extends InfoDetailItem {
}
