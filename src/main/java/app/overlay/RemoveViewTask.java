package app.overlay;

class RemoveViewTask implements Runnable {
    private final BaseOverlay target;

    RemoveViewTask(BaseOverlay target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.detachView();
    }
}
