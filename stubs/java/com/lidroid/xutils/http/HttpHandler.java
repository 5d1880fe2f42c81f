// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler: the state of one request, and its cancel.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private volatile State state = State.WAITING;

    public State getState() {
        return state;
    }

    /** No callback is delivered after this. */
    public void cancel() {
        state = State.CANCELLED;
    }

    /** Called by HttpUtils on the main thread; a cancelled request stays cancelled. */
    public boolean moveTo(State next) {
        if (state == State.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }
}
