package app.floatball;

class HideTask implements Runnable {
    private final FloatingBallController target;

    HideTask(FloatingBallController target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.reloadSettingsView();
    }
}
