/*
 * Wraps a SoundPool that plays four short game sounds. The constructor builds the pool for game
 * use and loads all four raw resources, keeping their sample ids. Each public play method passes
 * one id to play, and free releases the pool.
 */
package com.veldavia.italiancheckers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

// Класс звуков в игре
public class Sounds {

    private SoundPool soundPool;
    private Context   context;
    private int idNewGameSound;
    private int idMoveSound;
    private int idApplauseSound;
    private int idGameOverSound;

    // Загрузка звуков
    private void load() {
        if (soundPool != null) {
            // load returns a sample id at once while decoding continues in the background, so a
            // sound played right after construction may not be heard.
            idNewGameSound = soundPool.load(context, R.raw.new_game, 1);
            idMoveSound = soundPool.load(context, R.raw.move, 1);
            idApplauseSound = soundPool.load(context, R.raw.applause, 1);
            idGameOverSound = soundPool.load(context, R.raw.game_over, 1);
        }
    }

    // Воспроизведение звука по его id
    private void play(int idSound) {
        if (soundPool != null) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Volume is the music stream level as a fraction, e.g. 7 of 15 gives about 0.47,
            // applied to both channels. Priority 1 and loop 0 play the sound once, at normal rate
            // 1f.
            float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            soundPool.play(idSound, streamVolume, streamVolume, 1,  0, 1f);
        }
    }

    public Sounds(Context context) {
        this.context = context;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
        load();
    }

    // Воспроизведение звука новой игры
    public void playNewGameSound() {
        play(idNewGameSound);
    }

    // Воспроизведение звука хода
    public void playMoveSound() {
        play(idMoveSound);
    }

    // Воспроизведение звука аплодисментов
    public void playApplauseSound() {
        play(idApplauseSound);
    }

    // Воспроизведение звука конца игры
    public void playGameOverSound() {
        play(idGameOverSound);
    }

    public void free() {
        if (soundPool != null)
            soundPool.release();
    }
}
