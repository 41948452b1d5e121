// Stand-in for Mine Mine no Mi's AbilityUseResult: a can-use check's answer, with the refusal message.
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.util.text.ITextComponent;

public class AbilityUseResult {
    private final boolean success;
    private final ITextComponent message;

    private AbilityUseResult(boolean success, ITextComponent message) {
        this.success = success;
        this.message = message;
    }

    public static AbilityUseResult success() { return new AbilityUseResult(true, null); }

    public static AbilityUseResult fail(ITextComponent message) { return new AbilityUseResult(false, message); }

    public boolean isSuccess() { return success; }

    public ITextComponent getMessage() { return message; }
}
