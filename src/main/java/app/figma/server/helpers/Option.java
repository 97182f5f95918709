/*
 * Holds one possibly null Serializable value inside a Serializable wrapper, so an absent value is
 * still represented by an object that can be passed or stored.
 */
package app.figma.server.helpers;

import java.io.Serializable;

import javax.annotation.Nullable;

public class Option<T extends Serializable> implements Serializable{

    private final T value;

    public Option(@Nullable T value){
        this.value = value;
    }

    public T getValue(){
        return value;
    }

}
