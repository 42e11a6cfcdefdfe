package com.pririra.oh.model;

import java.io.Serializable;

/**
 * Reply to an order cancel; nothing in it is read.
 */
public class OrderCancelResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
