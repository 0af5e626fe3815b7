package app.floatball;

class LineRefreshTask implements Runnable {
    private final FloatingBallController target;

    LineRefreshTask(FloatingBallController target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.refreshSettingsView();
    }
}
