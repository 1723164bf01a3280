// Stand-in for Forge 47's net.minecraftforge.client.event.RenderLevelStageEvent: level render stage event (no data used).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
}
