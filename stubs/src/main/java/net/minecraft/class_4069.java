// Stand-in for the game's parent GUI element (intermediary class_4069): only what this mod calls.
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
    /** children */
    List<? extends class_364> method_25396();

    /** setFocused */
    void method_25395(class_364 focused);

    /** getFocused */
    class_364 method_25399();
}
