/*
 * Base for a transport carrying messages of type T. Subclasses supply connect, disconnect, read
 * and write; the enabled flag starts false, and route does nothing unless overridden.
 */
package com.dravarel.nebula.entities.comm;

public abstract class CommAdapter<T> {

    private boolean isEnabled;

    public CommAdapter(){
        isEnabled = false;
    }

    public abstract void connect();
    public abstract void disconnect();
    public abstract void read();
    public abstract void write(T message);
    public void route(String apid){

    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enable){
        isEnabled = enable;
    }
}
