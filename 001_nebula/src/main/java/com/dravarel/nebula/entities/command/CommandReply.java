package com.dravarel.nebula.entities.command;

public enum CommandReply {

    ACK(true), NAK(false);

    private boolean success;
    // Kept per thread, so commands answered on different threads each keep their own payload.
    private final ThreadLocal<String> payload = ThreadLocal.withInitial(() -> "");

    CommandReply(boolean success){
        this.success = success;
    }

    /**
     * ACK and NAK are single shared constants. This sets the calling thread's payload and returns
     * that same constant.
     */
    public CommandReply setPayload(String payload){
        this.payload.set(payload);
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPayload() {
        return payload.get();
    }
}
