package com.bratetra.train.entry;

public class Station {
    public long code;
    public String name;
    public String railroad;
    public boolean internal;

    /**
     * The name, as the station suggestion list shows it and puts it in the field when picked.
     */
    @Override
    public String toString() {
        return name;
    }
}
