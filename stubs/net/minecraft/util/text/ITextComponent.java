// Stand-in for Minecraft's ITextComponent: chat text with its plain string.
package net.minecraft.util.text;

public interface ITextComponent {
    String getString();

    class Serializer {
        /** toJson: the text as a JSON text component */
        public static String func_150696_a(ITextComponent c) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("text", c.getString());
            return o.toString();
        }
    }
}
