package app.overlay;

class DetachListener implements Runnable {
    private final BaseOverlay target;

    DetachListener(BaseOverlay target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.updateViewParams();
    }
}
