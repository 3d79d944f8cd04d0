package a.a.b;

/**
 * The stats tracker under the name the service, the browser and the events use.
 */
public class a_2 {

    public static StatsTracker a() {
        return StatsTracker.getInstance();
    }
}
