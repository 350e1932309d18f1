/*
 * Holds a tire's title, id, state, position and pressure as a mutable bean; id is -1 until setId
 * is called, and toString reports every field except pressure.
 */
package com.tl.tpms.protocol;

public class TireInfo {
    private String title;
    private int id = -1;
    private int state;
    private int position;
    private float pressure = 0.0F;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "title = " + title + ", id = " + id + ", state = " + state + ", position = " + position;
    }
}
