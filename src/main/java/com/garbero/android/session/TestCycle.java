package com.garbero.android.session;

import java.io.Serializable;

/** A test cycle the service lists for the account. */
public class TestCycle implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int id;
    public final String name;

    public TestCycle(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
