/*
 * Carries the values a button's click handler needs. On each click it passes them, together with
 * the clicked view, to a handler method on Main, where the behaviour lives.
 */
package dk.sydato.droneguard.alpha;

import android.view.View;
import android.widget.Button;

public final class ButtonClickListener implements View.OnClickListener {
    public final Main owner;
    public final String[] labels;

    public final int index;

    public final String[] values;

    public final Button button;

    public final Runnable action;

    public ButtonClickListener(Main owner, String[] labels, int index, String[] values, Button button,
                               Runnable action) {
        this.owner = owner;
        this.labels = labels;
        this.index = index;
        this.values = values;
        this.button = button;
        this.action = action;
    }

    @Override
    public final void onClick(View btn) {
        // The captured values pass through unchanged, in constructor order after owner.
        owner.enterHeight(labels, index, values, button, action, btn);
    }

}
