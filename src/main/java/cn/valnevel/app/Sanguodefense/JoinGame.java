/*
 * Starts the game by making sure the purchase SDK is initialised before handing over to
 * GameMIDlet, and wraps each lifecycle call so that any exception from it is discarded.
 */
package cn.valnevel.app.Sanguodefense;

import cn.valnevel.app.GameMIDlet;

public class JoinGame extends GameMIDlet {

    public void startApp() {
        try {
            // Done first so that SanguoMM.MMpay finds purchase and its listener already set; the
            // null check stops a repeated startApp from initialising twice.
            if (SanguoMM.purchase == null) {
                SanguoMM.MMInit();
            }
            super.startApp();
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            super.destroyApp(unconditional);
        } catch (Exception e) {
        }
    }

    public void pauseApp() {
        try {
            super.pauseApp();
        } catch (Exception e) {
        }
    }

    public void StartGame() {

    }

    public void PauseGame() {

    }
}
