package app.overlay;

class PositionSaveTask implements Runnable {
    private final FloatingButton target;

    PositionSaveTask(FloatingButton target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.resetMoved();
    }
}
