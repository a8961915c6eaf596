package app.update;

/** A message posted on the EventBus: a code and its data. */
public final class Event {
    public final int code;
    public Object data;

    public Event(int code) {
        this.code = code;
    }
}
