/*
 * Lazily created singleton that loads every SoundEffect clip and three looping music tracks. It
 * gates playback on sound and music flags read from preferences. Clips live in a static map keyed
 * by enum constant name; play calls look them up there and apply a per-play volume. Gdx audio and
 * MainGame must be ready before the first getInstance().
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import it.brinolix.arcadeorcs.MainGame;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {


    private static SoundManager instance;

    /**
     * Keyed by SoundEffect.name(), for example "CLICK". Filled once in loadAssets.
     */
    private static Map<String,Sound> sounds = new HashMap<>();

    private Music gameMusic;
    private Music menuMusic;
    private Music homeMusic;



    private boolean soundEnabled = true;
    private boolean musicEnabled = true;

    /**
     * Assigns instance before loading, so getInstance() returns this object even when it is
     * constructed directly.
     */
    public SoundManager() {
        instance = this;
        loadAssets();
    }

    public static SoundManager getInstance() {
        if (instance == null)
            new SoundManager();
        return instance;
    }

    /**
     * Preferences are read last and override the true defaults. The enabled flags therefore
     * persist across launches only through the "musicenabled" and "soundenabled" keys.
     */
    private void loadAssets(){

        for (int i = 0; i < SoundEffect.values().length; i++)
            sounds.put(SoundEffect.values()[i].name(),Gdx.audio.newSound(Gdx.files.internal(SoundEffect.values()[i].getPath())));

        gameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/music/game2.ogg"));
        gameMusic.setLooping(true);
        gameMusic.setVolume(0.9f);
        menuMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/music/menu.ogg"));
        menuMusic.setLooping(true);
        menuMusic.setVolume(1f);
        homeMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/music/home.ogg"));
        homeMusic.setLooping(true);
        homeMusic.setVolume(0.9f);
        musicEnabled = MainGame.getInstance().getPreferences().getBoolean("musicenabled",true);
        soundEnabled = MainGame.getInstance().getPreferences().getBoolean("soundenabled",true);
    }

    /**
     * Stops and disposes every clip, then each music track that was created.
     */
    public void dispose() {
        for (int i = 0; i < SoundEffect.values().length; i++){
            sounds.get(SoundEffect.values()[i].name()).stop();
            sounds.get(SoundEffect.values()[i].name()).dispose();
        }
        if (gameMusic != null)gameMusic.dispose();
        if (menuMusic != null)menuMusic.dispose();
        if (homeMusic != null)homeMusic.dispose();
    }

    public boolean isMusicEnabled() {return musicEnabled; }

    public void playGameMusic() { if (musicEnabled) gameMusic.play(); }

    public void playMenuMusic() { if (musicEnabled) menuMusic.play(); }

    public void playHomeMusic() { if (musicEnabled) homeMusic.play(); }

    /**
     * play() returns the id of the new playing instance. setVolume applies the volume to that
     * instance only.
     */
    public void playSaw(float volume){
        if  (soundEnabled) sounds.get(SoundEffect.SAW1.name()).setVolume(sounds.get(SoundEffect.SAW1.name()).play(), volume);

    }
    /**
     * The name must be a SoundEffect constant name; other names have no entry in the map.
     */
    public void playSound(String name, float volume){
        if  (soundEnabled) sounds.get(name).setVolume(sounds.get(name).play(), volume);
    }
    /**
     * Only gates later play calls. It does not stop music already playing or write the preference.
     */
    public void setMusicEnabled(boolean musicEnabled) {this.musicEnabled = musicEnabled;}

    public void setSoundEnabled(boolean soundEnabled) {this.soundEnabled = soundEnabled;    }

    public void pauseGameMusic() {
        if (gameMusic != null && gameMusic.isPlaying()) gameMusic.pause();
    }
    public void pauseHomeMusic() {
        if (menuMusic != null && homeMusic.isPlaying()) homeMusic.pause();
    }
    public void pauseMenuMusic() {
        if (menuMusic != null && menuMusic.isPlaying()) menuMusic.pause();
    }

    public void stopSound(String sound) {
        sounds.get(sound).stop();
    }

    /**
     * Each constant carries its asset path, and its name is the map key used by playSound and
     * stopSound.
     */
    public enum SoundEffect{

        SAW1("audio/sounds/saw1.ogg"),
        FIRE("audio/sounds/launch6.ogg"),
        CLICK("audio/sounds/click.ogg"),
        SMASH("audio/sounds/smash.ogg"),
        SPRING("audio/sounds/spring2.ogg"),
        METAL("audio/sounds/metal.ogg"),
        FUSE("audio/sounds/fuse.ogg"),
        EXPLOSION("audio/sounds/explosion.ogg"),
        TIMER("audio/sounds/timer.ogg"),
        SPINNER("audio/sounds/spinner.ogg"),
        IN("audio/sounds/in.ogg"),
        OUT("audio/sounds/out.ogg"),
        SPECIAL("audio/sounds/special.ogg"),
        SUCCESS("audio/sounds/success.ogg"),
        END("audio/sounds/end.ogg");

        private String path;

        SoundEffect(String path){
            this.path = path;
        }

        public String getPath() {
            return path;
        }

    }

}
