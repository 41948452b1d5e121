// Stand-in for Mine Mine no Mi's PlayerStatsScreen: the stats screen (its key is R), with a row of plank buttons along its bottom.
package xyz.pixelatedw.mineminenomi.screens;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.text.StringTextComponent;
import xyz.pixelatedw.mineminenomi.screens.extra.buttons.PlankButton;

public class PlayerStatsScreen extends Screen {
    @Override
    protected void func_231160_c_() {
        int y = (field_230709_l_ - 256) / 2 + 210;
        func_230480_a_(new PlankButton(field_230708_k_ / 2 - 120, y, 80, 26, new StringTextComponent("Abilities"), b -> {}));
        func_230480_a_(new PlankButton(field_230708_k_ / 2 - 40, y, 80, 26, new StringTextComponent("Crew"), b -> {}));
    }
}
