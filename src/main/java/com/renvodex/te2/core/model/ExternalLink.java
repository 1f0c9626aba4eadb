package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A link from a point of interest to an outside page.
 */
public class ExternalLink implements Serializable {

}
