// Stand-in for Minecraft's AbstractTickableSoundInstance: a sound with volume/pitch/position that ticks until stop().
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected float volume = 1.0f;
    protected float pitch = 1.0f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    private boolean stopped;

    /**
     * The random source is ignored here, while Minecraft keeps it to pick among a sound event's
     * variants.
     */
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
    }

    public abstract void tick();

    public boolean isStopped() { return stopped; }

    protected final void stop() { stopped = true; }

    public SoundEvent getSound() { return sound; }

    public SoundSource getSource() { return source; }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }
}
