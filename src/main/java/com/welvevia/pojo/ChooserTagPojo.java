/*
 * Holds one choice for ListChooserPopup: the label shown, an id, and the index into the caller's
 * source list. Being Serializable, it can be placed in a Bundle or Intent.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * One row of ListChooserPopup: the shown name, its id and its place in the list.
 */

public class ChooserTagPojo implements Serializable {

    private String id;

    private String name;

    /**
     * LoginActivity uses this index, not the id, to find the chosen vehicle.
     */
    private int position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
