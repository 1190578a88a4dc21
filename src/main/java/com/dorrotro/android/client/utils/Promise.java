/*
 * Chains callbacks on values that are settled later, with every listener attachment and settlement
 * posted to the main looper and applied there in posting order. Each promise holds one listener,
 * of kind Then or Error, and one next promise. When both the listener and the first settlement are
 * present, a matching listener transforms the value, and the result, or the unchanged value,
 * passes with the same state to next. A listener that returns a Promise makes next follow that
 * promise's chain instead.
 */
package com.dorrotro.android.client.utils;

import android.os.Handler;
import android.os.Looper;

public class Promise {

  public interface Listener {
    Object onDone(Object value);
  }

  private final Handler handler;
  public enum Type {
    None,
    Then,
    Error
  }

  private Listener listener;
  private Type type;
  private Promise next;
  private Type state;
  private Object value;


    public Promise() {
      this.handler = new Handler(Looper.getMainLooper());
      this.state = Type.None;
    }

  public Promise error(Listener listener) {
    Type type = Type.Error;

    // A promise has a single successor, so any further listeners go on the promise this returns.
    if (next != null) {
      throw new IllegalStateException("Listener must be added at end of chain");
    }

    next = new Promise();

    handler.post(new HandleListenerRunnable(type, listener));

    return next;
  }

  private Object resolveNext(Object value) {
      next.resolve(value);
      return value;
  }

    // Forwards the outcome of the end of the given promise's chain to this promise's next one
    private void chainTo(Promise promise) {
      // Walks to the last promise of the returned chain so the forwarding listeners attach where a
      // second attach would not throw.
      while (promise.next != null) {
        promise = promise.next;
      }
      promise.then(value -> resolveNext(value))
              .error(value -> rejectNext(value));
    }

    private Object rejectNext(Object value) {
          next.reject(value);
            return value;
  }

  public void reject(Object value) {
    Type state = Type.Error;
    handler.post(new HandleListenerRunnable(state, value));
  }

  public void resolve(Object value) {
    Type state = Type.Then;
    handler.post(new HandleListenerRunnable(state, value));
  }

  public Promise then(Listener listener) {
    Type type = Type.Then;

    if (next != null) {
      throw new IllegalStateException("Listener must be added at end of chain");
    }

    next = new Promise();

    handler.post(new HandleListenerRunnable(type, listener));

    return next;
  }

  public class HandleListenerRunnable implements Runnable {

    private final Listener listener;
    private final Type type;
    private final Type state;
    private final Object value;
    private final boolean isListener;

      public HandleListenerRunnable(Type type, Listener listener) {
      this.type = type;
      this.listener = listener;
      this.state = null;
      this.value = null;
      this.isListener = true;
    }

      public HandleListenerRunnable(Type state, Object value) {
            this.type = null;
            this.listener = null;
            this.state = state;
            this.value = value;
            this.isListener = false;
        }

        @Override
    public void run() {
        if (isListener) {
            Promise.this.listener = listener;
            Promise.this.type = type;
        }
        else if (Promise.this.state == Type.None) {
            Promise.this.state = state;
            Promise.this.value = value;
            // With no listener yet, the state is only stored, and the listener's own runnable
            // later reaches the dispatch below.
            if (Promise.this.type == null) {
                return;
            }
        }
        else {
            return;
        }
      Object value = Promise.this.value;

      // A Then listener runs only on resolve and an Error listener only on reject, so reject(x)
      // passes x untouched past a then listener.
      if (Promise.this.type == Promise.this.state) {
        value = Promise.this.listener.onDone(value);
          if (value instanceof Promise) {
            chainTo((Promise)value);
            return;
          }
      }
        final Promise next = Promise.this.next;

        if (next != null) {
            final Type state = Promise.this.state;
            next.handler.post(next.new HandleListenerRunnable(state, value));
        }
    }
  }
}
