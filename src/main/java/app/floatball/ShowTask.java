package app.floatball;

class ShowTask implements Runnable {
    private final FloatingBallController target;

    ShowTask(FloatingBallController target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showLines();
    }
}
