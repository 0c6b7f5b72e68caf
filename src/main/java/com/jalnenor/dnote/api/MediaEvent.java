/*
 * Callbacks fired when a player's play or resume button is pressed.
 */
package com.jalnenor.dnote.api;

public interface MediaEvent
{
    void playButtonPressed();
    void resumeButtonPressed();
}
