/*
 * Pairs a horn model id with a texture id and converts it to and from the text form
 * "model,texture", with a shared NONE value written as just "none".
 */
package com.minelio.onicustomizer;

public final class HornChoice {
    public static final HornChoice NONE = new HornChoice("none", "none");

    private final String modelId;
    private final String textureId;

    public HornChoice(String modelId, String textureId) {
        this.modelId = modelId;
        this.textureId = textureId;
    }

    public String modelId() {
        return modelId;
    }

    public String textureId() {
        return textureId;
    }

    public boolean isNone() {
        return "none".equals(modelId) && "none".equals(textureId);
    }

    public String serialize() {
        if (isNone()) return "none";
        return modelId + "," + textureId;
    }

    public static HornChoice deserialize(String raw) {
        // Null or blank input returns null rather than NONE, so callers can tell an absent value
        // from an explicit "none".
        if (raw == null || raw.trim().isEmpty()) return null;
        String clean = raw.trim();
        if ("none".equalsIgnoreCase(clean)) return NONE;

        // The limit of 2 keeps later commas in the second part, e.g. "a,b,c" splits into "a" and
        // "b,c", which must then pass HornVariant.parse.
        String[] parts = clean.split(",", 2);
        if (parts.length != 2) return null;

        HornVariant model = HornVariant.parse(parts[0]);
        HornVariant texture = HornVariant.parse(parts[1]);
        if (model == null || texture == null) return null;

        return new HornChoice(model.id(), texture.id());
    }
}
