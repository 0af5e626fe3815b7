package app.overlay;

class ConfigListener implements Runnable {
    private final FloatingButton target;

    ConfigListener(FloatingButton target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.updateIcon();
    }
}
