package app.floatball;

class ThreadHideTask implements Runnable {
    private final FloatingBallController target;

    ThreadHideTask(FloatingBallController target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.hideLines();
    }
}
