/*
 * Gives every subclass a final reference to the Game it was built with and overrides none of
 * ScreenAdapter's callbacks.
 */
package it.brinolix.arcadeorcs.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.ScreenAdapter;

/**
 * Superclass of the screens that MainGame switches between; keeps the game.
 */
public abstract class BaseScreen extends ScreenAdapter {
    protected final Game game;

    public BaseScreen(Game game) {
        this.game = game;
    }
}
