package a.a.a.b.a;

/**
 * The owner side of an ApiCallBack, as its callers name it.
 */
public class CallbackHandler {
}
