// Stand-in for Forge's InterModComms: keeps the messages mods send each other, for the target mod (or a test) to read.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class InterModComms {
    private static final List<IMCMessage> MESSAGES = new ArrayList<>();

    public static final class IMCMessage {
        private final String modId;
        private final String method;
        private final Supplier<?> thing;

        IMCMessage(String modId, String method, Supplier<?> thing) {
            this.modId = modId;
            this.method = method;
            this.thing = thing;
        }

        public String getMethod() { return method; }

        @SuppressWarnings("unchecked")
        public <T> Supplier<T> getMessageSupplier() { return (Supplier<T>) thing; }
    }

    /** Queues the message for modId; false when that mod is not loaded. */
    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        synchronized (MESSAGES) {
            MESSAGES.add(new IMCMessage(modId, method, thing));
        }
        return true;
    }

    /** The messages sent to modId. */
    public static Stream<IMCMessage> getMessages(String modId) {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES).stream().filter(m -> m.modId.equals(modId));
        }
    }
}
