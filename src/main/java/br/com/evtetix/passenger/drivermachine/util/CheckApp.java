package br.com.evtetix.passenger.drivermachine.util;

/**
 * Indica se alguma tela do app está em primeiro plano (onResume = true, onPause = false).
 */
public class CheckApp {

    private static volatile boolean running = false;

    private CheckApp() {
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean running) {
        CheckApp.running = running;
    }
}
