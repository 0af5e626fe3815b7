package app.overlay;

class AttachListener implements Runnable {
    private final BaseOverlay target;

    AttachListener(BaseOverlay target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.addViewWithParams();
    }
}
