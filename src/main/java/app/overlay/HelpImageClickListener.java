package app.overlay;

import android.view.View;

class HelpImageClickListener implements View.OnClickListener {
    private final GuidelineSettingsView target;

    HelpImageClickListener(GuidelineSettingsView target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onCloseClick(view);
    }
}
