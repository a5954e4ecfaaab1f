package com.dravarel.nebula.entities.command;

public enum CommandReply {

    ACK(true), NAK(false);

    private boolean success;
    private String payload;

    CommandReply(boolean success){
        this.success = success;
        payload = "";
    }

    /**
     * ACK and NAK are single shared constants. This mutates and returns that same constant.
     */
    public CommandReply setPayload(String payload){
        this.payload = payload;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPayload() {
        return payload;
    }
}
