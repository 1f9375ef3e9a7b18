// Stand-in for Minecraft's SoundManager: no audio; play and stop are recorded in events, tick() ticks the playing sounds.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;

public class SoundManager {
    public final List<String> events = new ArrayList<>();
    private final List<AbstractTickableSoundInstance> playing = new ArrayList<>();

    public void play(AbstractTickableSoundInstance sound) {
        playing.add(sound);
        events.add(String.format("play %s %s volume=%.3f pitch=%.3f",
                sound.getSound().location(), sound.getSource(), sound.getVolume(), sound.getPitch()));
    }

    /** One client tick of the sound engine: ticks each playing sound and drops (records) the stopped ones. */
    public void tick() {
        for (AbstractTickableSoundInstance sound : List.copyOf(playing)) {
            if (!sound.isStopped()) sound.tick();
            if (sound.isStopped()) {
                playing.remove(sound);
                events.add("stop " + sound.getSound().location());
            }
        }
    }
}
