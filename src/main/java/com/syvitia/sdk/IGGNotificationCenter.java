/*
 * Maps each notification name to a set of observers. addObserver creates a name's set on first use
 * under the instance lock. postNotification reads the map without locking and calls each observer
 * of the name in turn, so a slow observer delays the poster.
 */
package com.syvitia.sdk;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * In-process notifications: a post reaches, on the posting thread, every observer added under the
 * notification's name. An observer added twice is told once.
 */
public class IGGNotificationCenter {
    private static final IGGNotificationCenter instance = new IGGNotificationCenter();

    /**
     * The concurrent map and copy-on-write sets let a post iterate while another thread adds an
     * observer; the loop sees the set as it was when iteration began.
     */
    private final Map<String, Set<NotificationObserver>> observers = new ConcurrentHashMap<String, Set<NotificationObserver>>();

    public interface NotificationObserver {
        void onNotification(IGGNotification notification);
    }

    public static IGGNotificationCenter sharedInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads adding under a new name cannot each create a set and have one
     * put overwrite the other.
     */
    public synchronized void addObserver(String name, NotificationObserver observer) {
        Set<NotificationObserver> named = observers.get(name);
        if (named == null) {
            observers.put(name, named = new CopyOnWriteArraySet<NotificationObserver>());
        }
        named.add(observer);
    }

    public void postNotification(IGGNotification notification) {
        // With no observers under the name, the post reaches nobody and is dropped.
        Set<NotificationObserver> named = observers.get(notification.getName());
        if (named != null) {
            for (NotificationObserver observer : named) {
                observer.onNotification(notification);
            }
        }
    }
}
