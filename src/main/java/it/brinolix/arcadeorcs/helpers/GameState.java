/*
 * Phases a game screen can be in, from loading to outcome.
 */
package it.brinolix.arcadeorcs.helpers;

public enum GameState {
    Loading,
    Active,
    Paused,
    Completed,
    Failure,
    Prestart,
    Suspense
}
