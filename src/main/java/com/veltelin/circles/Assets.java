/*
 * Loads the game's skin, font, textures, sounds and looping music once, derives size metrics from
 * the screen's longer side, and exposes them through static fields and play helpers. load() must
 * run first, because every other method reads arrays or objects that it creates.
 */
package com.veltelin.circles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Static holder for shared resources and layout metrics. load() must run before anything here is
 * used, and dispose() frees what it created.
 */
public class Assets {
    public static Skin skin;
    public static BitmapFont font;
    /**
     * scaled is true only when 0 < scale < 1; scale stays 0 otherwise, so read scale only when
     * scaled is set.
     */
    public static boolean scaled;
    public static float scale;
    public static float minRadius;
    public static float maxRadius;
    public static boolean compact;
    public static int ballSize;
    public static int margin;
    public static int spacing;
    public static float lineHeight;
    public static Texture[] textures;
    private static int textureCount;
    private static long[] lastPlayTimes;
    private static Sound[] sounds;
    private static int soundCount;
    private static Music music;

    /**
     * Paths are relative to the data folder; repeat wrap makes the texture tile when its
     * coordinates go past 1.
     */
    private static Texture loadTexture(String file) {
        Texture texture = new Texture("data/" + file);
        texture.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        return texture;
    }

    public static void load() {
        ballSize = 64;
        margin = 5;
        spacing = 10;
        minRadius = 40;
	    maxRadius = 80;
        scaled = false;
        scale = 0;

	    int largestDimension = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if (largestDimension < 1280) {
            scaled = true;
            // Example: a 1024×600 screen gives 1024 × 1.2 / 1280 = 0.96, so sizes shrink to 96%;
            // 1100 gives 1.03, which the next check turns back off.
            scale = largestDimension * 1.2F / 1280;
	        if (scale >= 1) {
		        scaled = false;
		        scale = 0;
	        }
        }

	    compact = false;
	    // For any positive size below 800 the scale is under 0.75 and stays in effect, so margin
	    // shrinks too: at 720 the scale is 0.675 and margin becomes (int) 3.375 = 3.
	    if (largestDimension < 800) {
            compact = true;
            margin = (int)(margin * scale);
        }
		String uiSkinFile = "uiskin";
		skin = new Skin(Gdx.files.internal("data/" + uiSkinFile + ".json"));
		font = skin.getFont("default-font");
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		if (scaled) {
			font.getData().setScale(scale);
			// The cast truncates, so 64 at scale 0.675 becomes 43.
			ballSize = (int)(ballSize * scale);
			minRadius *= scale;
			maxRadius *= scale;
		}
	    // This is measured after the font scale is applied, so line spacing follows the scaled
	    // glyph height plus 5.
	    lineHeight = new GlyphLayout(font, "F").height + 5f;
	    loadTextures();
	    loadSounds();
	    music = loadMusic("imphenzia-soundtrack-glitched-scifi-loop_64.ogg");

    }

    /**
     * Plays sounds[soundIndex] unless sound is off or the same index played less than 300 ms ago;
     * a skipped call is dropped, not queued, and different indices don't throttle each other.
     */
    public static void playSound(int soundIndex, float volume) {

        if (Platform.soundEnabled) {
            long shortestGap = 300;
            long currentTime = System.currentTimeMillis();
            long lastPlayTime = lastPlayTimes[soundIndex];
            if (lastPlayTime == 0 || currentTime - lastPlayTime >= shortestGap) {
                sounds[soundIndex].play(volume);
                lastPlayTimes[soundIndex] = currentTime;
	        }
        }
    }

    private static Sound loadSound(String file) {
        return Gdx.audio.newSound(Gdx.files.internal("data/" + file));
    }

	/**
	 * Expects load() to have run, since these fields are null before it. Only the first
	 * textureCount and soundCount entries are freed, which are all the loaders fill.
	 */
	public static void dispose() {
		skin.dispose();
		for (int i = 0; i < textureCount; i++) {
			textures[i].dispose();
		}

		for (int i = 0; i < soundCount; i++) {
			sounds[i].dispose();
		}
		music.dispose();
	}

	/**
	 * The music loops at a fixed volume of 0.12 and is not started here; playMusic starts it.
	 */
	private static Music loadMusic(String file) {
		Music result = Gdx.audio.newMusic(Gdx.files.internal("data/" + file));
		result.setLooping(true);
		result.setVolume(0.12f);
		return result;
	}

	public static void playMusic() {
		if (Platform.soundEnabled) {
			music.play();
		}
	}

	/**
	 * Pause and stop ignore the sound setting, so they still act on music started before sound was
	 * turned off.
	 */
	public static void pauseMusic() {
		music.pause();
	}

	public static void stopMusic() {
		music.stop();
	}

	private static void loadTextures() {
		textureCount = 8;
		textures = new Texture[textureCount];
		textures[0] = loadTexture("line2b.png");
		textures[1] = loadTexture("ball.png");
		textures[2] = loadTexture("floor5c.png");
		textures[3] = loadTexture("border.png");
		textures[4] = loadTexture("circle.png");
		textures[5] = loadTexture("circle_arrow3.png");
		textures[6] = loadTexture("circle_balls2.png");
		textures[7] = loadTexture("score_comb_small.png");
	}

	private static void loadSounds() {
		soundCount = 7;
		lastPlayTimes = new long[soundCount];
		sounds = new Sound[soundCount];

		for (int i = 0; i < soundCount; i++) {
			lastPlayTimes[i] = 0;
		}
		sounds[0] = loadSound("UI Animate Clean Beeps Appear (stereo).ogg");
		sounds[1] = loadSound("MAGIC SPELL Metallic Rain Down Subtle (stereo).ogg");
		sounds[2] = loadSound("CHARGE Sci-Fi High Pass Sweep 12 Semi Down 500ms (stereo).ogg");
		sounds[3] = loadSound("CHARGE Sci-Fi High Pass Sweep 12 Semi Down 2000ms (stereo).ogg");
		sounds[4] = loadSound("IMPACT Metal Deep Smooth (mono).ogg");
		sounds[5] = loadSound("TIME WARP Stop 01 (mono).ogg");
		sounds[6] = loadSound("TAP Kitchen Water Turn On (mono).ogg");
	}
}
