// Stand-in for Brigadier's com.mojang.brigadier.Message: a text message (Component extends it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
