package com.syvitia.sdk;

/**
 * A named notification with one object, posted through IGGNotificationCenter.
 */
public class IGGNotification {
    private final String name;
    /**
     * Either field may be null; the constructor checks neither.
     */
    private final Object object;

    public IGGNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
