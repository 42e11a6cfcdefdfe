package com.pririra.oh.model;

import java.io.Serializable;

/**
 * Reply to an order create or modify: the order id, and the new id that a modify gives.
 */
public class OrderCreateResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String newId;

    public String getId() { return id; }
    public String getNewId() { return newId; }

    @Override
    public String toString() {
        return "OrderCreateResponse [id=" + id + ", newId=" + newId + "]";
    }
}
