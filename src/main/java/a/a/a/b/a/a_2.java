package a.a.a.b.a;

/**
 * CallbackHandler under the name the service and the browser use.
 */
public class a_2 extends CallbackHandler {
}
