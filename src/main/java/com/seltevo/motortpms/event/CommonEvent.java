package com.seltevo.motortpms.event;

/**
 * EventBus event; id 1 asks the open screens to rebuild themselves.
 */
public class CommonEvent {
    private int id;

    public CommonEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
