package app.overlay;

class AttachCheckTask implements Runnable {
    private final BaseOverlay target;

    AttachCheckTask(BaseOverlay target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.removeAttachedView();
    }
}
