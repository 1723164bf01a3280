// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent: literal text plus its style list.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    /**
     * Formats only pile up here, RESET included; Minecraft merges them into one style.
     */
    private final List<ChatFormatting> styles = new ArrayList<>();

    public MutableComponent(String text) { this.text = text; }

    /** withStyle(format) */
    public MutableComponent m_130940_(ChatFormatting f) { styles.add(f); return this; }
    /** withStyle(formats...) */
    public MutableComponent m_130944_(ChatFormatting... fs) { Collections.addAll(styles, fs); return this; }


    @Override public String getString() { return text; }
    @Override public String toString() { return styles.isEmpty() ? text : text + " " + styles; }
}
