// Stand-in for Minecraft's ActionResult: an outcome with a value.
package net.minecraft.util;

public class ActionResult<T> {
    private final ActionResultType type;
    private final T result;

    public ActionResult(ActionResultType type, T result) { this.type = type; this.result = result; }

    /** getType */
    public ActionResultType func_188397_a() { return type; }

    /** getResult */
    public T func_188398_b() { return result; }

    /** resultSuccess */
    public static <T> ActionResult<T> func_226248_a_(T t) { return new ActionResult<>(ActionResultType.SUCCESS, t); }

    /** resultPass */
    public static <T> ActionResult<T> func_226250_c_(T t) { return new ActionResult<>(ActionResultType.PASS, t); }

    /** resultFail */
    public static <T> ActionResult<T> func_226251_d_(T t) { return new ActionResult<>(ActionResultType.FAIL, t); }
}
