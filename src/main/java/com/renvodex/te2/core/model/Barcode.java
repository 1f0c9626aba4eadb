/*
 * Immutable value: the constructor fixes label, data and type, which are read back through
 * record-style accessors. Type lists the symbologies and keeps QR and QR_CODE as separate
 * constants.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A code shown with an offer: its format, its data and an optional label.
 */
public class Barcode implements Serializable {

    public enum Type {
        TEXT, QR, QR_CODE, CODE_128, CODE_39, PDF_417, AZTEC, DATA_MATRIX, EAN_13, UPC_A
    }

    private final String label;
    private final String data;
    private final Type type;

    public Barcode(String label, String data, Type type) {
        this.label = label;
        this.data = data;
        this.type = type;
    }

    public String label() {
        return label;
    }

    public String data() {
        return data;
    }

    public Type type() {
        return type;
    }
}
