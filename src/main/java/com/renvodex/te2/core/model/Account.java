package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * The account a venue belongs to.
 */
public class Account implements Serializable {

}
